/*
 * Resets a password and requests a verification code for a phone number, both without a caller
 * token, and relays the server's replies to a ForgetPasswordView. forgetPassword and getCode each
 * post a JSON body through NetworkManager and hand a successful reply to the shared handler,
 * tagged what 1 or 2. The handler decodes the reply with Gson as LoginResult or CodeResult and
 * dispatches on code: "0" goes to forgetPasswor or getCode, "888" to reLogin, and any other code
 * to fail with the server's msg. Transport failures post a fixed network-error message to fail on
 * the handler's thread.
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
import com.velleno.bodhi.community.cn.presenter.ForgetPasswordView;

import java.util.HashMap;
import java.util.Map;

/**
 * @ Des 忘记密码
 */

public class ForgetPasswordPresenter {

    /**
     * Receives every outcome; it is assigned only in the constructor.
     */
    private ForgetPasswordView forgetPasswordView;
    public ForgetPasswordPresenter(ForgetPasswordView forgetPasswordView) {
        this.forgetPasswordView=forgetPasswordView;
    }

    /**
     * Hold the most recent decoded reply of each kind; each new message replaces them, and nothing
     * else here reads them.
     */
    private LoginResult loginResult;
    private CodeResult codeResult;
    /**
     * The no-argument constructor binds this handler to the Looper of the thread that builds the
     * presenter, so every view call below runs on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //返回结果
            if (msg.what == 1){//1.返回结果 数据处理
                // Decoding and dispatch share one try, so a non-string obj, bad JSON, a null
                // result or a missing code all end in fail with a fixed message.
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    loginResult = gson.fromJson(json, LoginResult.class);
                    // The reset reply is decoded as LoginResult rather than a dedicated type and
                    // is passed whole to forgetPasswor.
                    if(loginResult.code.equals("0")){
                        forgetPasswordView.forgetPasswor(loginResult);
                    }else if(loginResult.code.equals("888")){
                        forgetPasswordView.reLogin();
                    }else{
                        forgetPasswordView.fail(loginResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    forgetPasswordView.fail("数据异常");
                }
            }else if(msg.what == 2){
                // Code requests (what 2) decode as CodeResult, and the "888" check still applies
                // even though these calls carry no caller token.
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    codeResult = gson.fromJson(json, CodeResult.class);
                    if(codeResult.code.equals("0")){
                        forgetPasswordView.getCode(codeResult);
                    }else if(codeResult.code.equals("888")){
                        forgetPasswordView.reLogin();
                    }else{
                        forgetPasswordView.fail(codeResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    forgetPasswordView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };



    /**
     * 忘记密码
     */
    public  void forgetPassword(String number,String code,String password){
        try {
            // The three arguments map one-to-one onto the body fields phone, code and pwd, and no
            // token parameter is taken.
            Map<String, String> map = new HashMap<>();
            map.put("phone", number);
            map.put("code", code);
            map.put("pwd", password);

            String json = NetworkManager.getinstance().mapToJson(map);
            // An empty string is passed in the position where the other presenters pass the
            // session token.
            NetworkManager.getinstance().postDataFromServe("https://backend.example/forget",
                    json, "", new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            // The what value 1 selects the LoginResult branch of the handler.
                            Message message = new Message();
                            message.obj = json;
                            message.what = 1;
                            handler.sendMessage(message);
                            return null;
                        }
                        @Override
                        public void onFailure(String json) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                            // Failure text from the network layer is only logged; the view sees a
                            // fixed message posted to the handler's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    forgetPasswordView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            // Only synchronous errors from building or submitting the request reach here, and the
            // view is not notified of them.
            e.printStackTrace();
        }
    }


    /**
     * 获取验证码
     */
    public  void getCode(String number){
        try {
            Map<String, String> map = new HashMap<>();
            // The body has the single field phone.
            map.put("phone", number);

            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://backend.example/mess/code",
                    json, "", new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // The what value 2 routes the reply to the CodeResult branch.
                            message.what = 2;
                            handler.sendMessage(message);
                            return null;
                        }
                        @Override
                        public void onFailure(String json) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    forgetPasswordView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
