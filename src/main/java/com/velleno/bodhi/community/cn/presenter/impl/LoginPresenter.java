/*
 * Sends a phone-and-password login as a JSON POST and reports the outcome to a LoginView. A
 * network failure is posted to the handler's thread as a Runnable. A success response is sent as
 * what code 1, then parsed there with Gson and routed by its code to Login, reLogin or fail.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.LoginView;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter {
    private LoginView loginView;
    private LoginResult loginResult;

    public LoginPresenter(LoginView loginView) {
        this.loginView = loginView;
    }

    //登录
    public void login(String phone, String pwd) {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            bodyParams.put("phone", phone);
            // The phone and password go into the body as given. Nothing is checked, trimmed or
            // encoded here before sending.
            bodyParams.put("pwd", pwd);
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/login", json, "", new DataBackInterFace() {
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // post runs the Runnable on the handler's Looper thread, so fail is called
                    // there and not on the network callback's thread, just as the success path
                    // does with a Message.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loginView.fail("网络异常");
                        }
                    });
                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    handler.sendMessage(message);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This binds to the Looper of the thread that constructs the presenter, so LoginPresenter must
     * be created on a thread that has one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    loginResult = gson.fromJson(strResult, LoginResult.class);
                    // loginResult keeps the last parsed response whatever its code. Only "0"
                    // reaches Login, "888" goes to reLogin and anything else shows the server msg.
                    if (loginResult.code.equals("0")) {
                        loginView.Login(loginResult);
                    } else if (loginResult.code.equals("888")) {
                        loginView.reLogin();
                    } else {
                        loginView.fail(loginResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };
}
