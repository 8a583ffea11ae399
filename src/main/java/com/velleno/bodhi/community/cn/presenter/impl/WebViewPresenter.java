/*
 * Sends two kinds of request for a web page screen, an image upload and an article info lookup,
 * and hands each parsed result back to the view. Network callbacks don't touch the view. They wrap
 * the raw JSON in a Message whose what code marks where it came from: 1 for upload, 2 for article
 * info, 3 for network failure. The handler then decodes it on the thread it is bound to. Every
 * reply is parsed into CurrencyResult and routed by its code: "0" to the success callback, "888"
 * to reLogin, anything else to fail with the server message.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebViewPresenter {
    /**
     * Receives every outcome and is never cleared here, so it must stay usable for as long as
     * requests can still complete.
     */
    private WebViewView webViewView;

    /**
     * Holds the last parsed upload reply, and the next field holds the last parsed article reply;
     * each handler branch writes only its own field.
     */
    private CurrencyResult currencyResult;
    private CurrencyResult currencyResult2;

    public WebViewPresenter(WebViewView webViewView) {
        this.webViewView = webViewView;
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that creates the
     * presenter; create the presenter on the main thread so view callbacks run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    currencyResult = new Gson().fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        webViewView.upPic(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        webViewView.reLogin();
                    } else {
                        webViewView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    webViewView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                try {
                    String json = (String) msg.obj;
                    currencyResult2 = new Gson().fromJson(json, CurrencyResult.class);
                    if (currencyResult2.code.equals("0")) {
                        webViewView.comment(currencyResult2);
                    } else if (currencyResult2.code.equals("888")) {
                        webViewView.reLogin();
                    } else {
                        webViewView.fail(currencyResult2.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    webViewView.fail("数据异常");
                }
            } else if (msg.what == 3) {
                webViewView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };

    public void upLoadPic(File file, String token) {
        try {
            Map<String, String> map1 = new HashMap<String, String>();
            NetworkManager.getinstance().mapToJson(map1);
            NetworkManager.getinstance().okHttpUploadImage("https://community.example/upload", file, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 1;//标志消息的标志
                    handler.sendMessage(msg);//通过Handler发送消息
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // Failure sends an empty message with code 3 instead of calling the view
                    // directly, which keeps every view call on the handler's thread.
                    handler.sendEmptyMessage(3);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the article id as JSON; the reply comes back as message code 2 and reaches the view
     * through comment.
     */
    public void comment(String ta_id) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ta_id", ta_id);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community.example/tour/articleInfo", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 2;//标志消息的标志
                    handler.sendMessage(msg);//通过Handler发送消息
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(3);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface WebViewView extends BaseView {
        void upPic(CurrencyResult result);

        void fail(String str);

        void comment(CurrencyResult result2);
    }
}
