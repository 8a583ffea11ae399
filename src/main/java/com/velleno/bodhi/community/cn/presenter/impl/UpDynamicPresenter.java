/*
 * Posts a new travel dynamic made of content and pics strings, with the user's token, and reports
 * the outcome to a TravelDynamicView. The callback forwards the raw reply to the handler as
 * message 1, or sends message 2 on network failure. The handler parses the reply with Gson and
 * picks the view callback from the server code, so every view call runs on the handler's Looper
 * thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.TravelDynamicResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class UpDynamicPresenter {
    private TravelDynamicView travelDynamicView;
    private TravelDynamicResult travelDynamicResult;

    public UpDynamicPresenter(TravelDynamicView travelDynamicView) {
        this.travelDynamicView = travelDynamicView;
    }

    /**
     * 上传动态
     * @param content
     * @param pics
     * @param token
     */
    public void getArticleAdd(String content, String pics, String token){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("content",content);
            map.put("pics",pics);
            String json = NetworkManager.getinstance().mapToJson(map);
            // The token goes to postDataFromServe as its own argument, not inside the JSON body; a
            // reply can still come back with code 888, which leads to reLogin.
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/tour/article/add", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what=1;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // Message 2 carries no reply text; the handler turns it into the fixed message
                    // 网络异常.
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // Code "0" hands the result to getArticleAdd, "888" to reLogin and anything
                    // else shows the server's msg. A parse error, a null result or a null code
                    // falls to the catch and shows 数据异常.
                    travelDynamicResult = gson.fromJson(json, TravelDynamicResult.class);
                    if (travelDynamicResult.code.equals("0")) {
                        travelDynamicView.getArticleAdd(travelDynamicResult);
                    } else if (travelDynamicResult.code.equals("888")) {
                        travelDynamicView.reLogin();
                    } else {
                        travelDynamicView.fail(travelDynamicResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelDynamicView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                travelDynamicView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The callbacks the presenter drives. reLogin is called but not declared here, so it comes
     * from BaseView.
     */
    public interface TravelDynamicView extends BaseView {
        void fail(String msg);

        void getArticleAdd(TravelDynamicResult travelDynamicResult);
    }
}
