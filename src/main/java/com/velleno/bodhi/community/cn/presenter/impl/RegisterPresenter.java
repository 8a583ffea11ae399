/*
 * Sends a registration request and a code request for a phone number, neither with a token from
 * the caller, and reports the parsed replies to a RegisterView. On success, each request's
 * callback queues the raw reply in the shared handler: what 1 for Register and what 2 for getCode.
 * On failure, it posts a Runnable that calls fail("网络异常"). The handler parses with Gson and calls
 * register or getCode on code "0", reLogin on "888", and fail with the server msg otherwise.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CodeResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.RegisterView;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the view and the last parsed reply of each request. loginResult is for registration and
 * codeResult is for the code request.
 */
public class RegisterPresenter{
    private RegisterView registerView;
    private LoginResult loginResult;
    private CodeResult codeResult;
    public RegisterPresenter(RegisterView registerView){
        this.registerView=registerView;
    }

    /**
     * phone is sent as phone and promoteCode as promote_code.
     */
    public void Register(String phone,String code,String password,String promoteCode){
        // code and password go into the body as code and pwd. The reply is parsed as LoginResult
        // and reaches the view through register.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("phone",phone);
            map.put("code",code);
            map.put("pwd",password);
            map.put("promote_code",promoteCode);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.community.example/register", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;

                    handler.sendMessage(message);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    // Posting a Runnable moves the fail call onto the handler's thread, as the
                    // success path does through a message.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            registerView.fail("网络异常");
                        }
                    });
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends only phone. The reply is handled as what 2, parsed as CodeResult, and reaches the view
     * through getCode.
     */
    public void getCode(String phone){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("phone",phone);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.community.example/mess/code", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 2;

                    handler.sendMessage(message);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            registerView.fail("网络异常");
                        }
                    });
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the presenter, so register, getCode,
     * reLogin and fail all run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1){
                try {
                    String json = (String) msg.obj;
                    // A reply Gson cannot parse, or one that parses to null or has no code, throws
                    // and is reported as 数据异常.
                    loginResult = new Gson().fromJson(json, LoginResult.class);
                    if (loginResult.code.equals("0")){
                        registerView.register(loginResult);
                    } else if (loginResult.code.equals("888")) {
                        registerView.reLogin();
                    } else {
                        registerView.fail(loginResult.msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    registerView.fail("数据异常");
                }
            } else if (msg.what == 2){
                try {
                    String json = (String) msg.obj;
                    // Same three code cases as the registration reply, but a success calls getCode
                    // with the CodeResult.
                    codeResult = new Gson().fromJson(json, CodeResult.class);
                    if (codeResult.code.equals("0")){
                        registerView.getCode(codeResult);
                    } else if (codeResult.code.equals("888")) {
                        registerView.reLogin();
                    } else {
                        registerView.fail(codeResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    registerView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };
}
