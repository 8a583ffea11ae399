/*
 * Sends a phone number and password to the server and reports the outcome to a BindMobileView.
 * bindMobile posts the pair as a JSON map. A successful reply is queued to the handler as what=1
 * and parsed into BindMobileResult. It is then routed by its code: "0" goes to BindMobile, "888"
 * to reLogin, and anything else to fail with the server's msg. Network failures post fail("网络异常")
 * onto the handler's thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.BindMobileResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BindMobileView;

import java.util.HashMap;
import java.util.Map;

public class BindMobilePresenter {
    private BindMobileView bindMobileView;
    /**
     * The latest parsed reply. Only the handler writes or reads it.
     */
    private BindMobileResult bindMobileResult;

    public BindMobilePresenter(BindMobileView bindMobileView) {
        this.bindMobileView = bindMobileView;
    }

    /**
     * 绑定手机号
     */
    public void bindMobile(String phone, String password) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            // The password goes under the key pwd, alongside phone, exactly as passed in.
            map.put("pwd", password);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/login",
                    json, "",new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            message.what = 1;
                            handler.sendMessage(message);
                            return null;
                        }

                        @Override
                        public void onFailure(String message) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + message);
                            // Posting keeps the fail call on the thread that owns the handler's
                            // Looper.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bindMobileView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the thread that constructed the presenter, which must have a Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    bindMobileResult = new Gson().fromJson(json, BindMobileResult.class);
                    if (bindMobileResult.code.equals("0")) {
                        // The success callback is named BindMobile on the view and receives the
                        // whole parsed result.
                        bindMobileView.BindMobile(bindMobileResult);
                    } else if (bindMobileResult.code.equals("888")) {
                        bindMobileView.reLogin();
                    } else {
                        bindMobileView.fail(bindMobileResult.msg);
                    }
                } catch (Exception e) {
                    // Any exception here, including a null reply or a missing code field, is
                    // turned into fail("数据异常").
                    e.printStackTrace();
                    bindMobileView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };


}
