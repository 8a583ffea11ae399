/*
 * Handles verification-code sign-in. getCode posts a phone number, and codeLogin posts the phone
 * number together with a code. On success, each passes the raw reply to the shared handler, tagged
 * what=1 for login or what=2 for the code request. The handler parses the reply as LoginResult or
 * CodeResult with Gson and routes "0" to the matching view method, "888" to reLogin, and anything
 * else to fail. Network errors reach fail through a Runnable posted to the same handler. The two
 * calls are independent in this code, so nothing here enforces calling getCode before codeLogin.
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
import com.velleno.bodhi.community.cn.presenter.AuthCodeLoginView;

import java.util.HashMap;
import java.util.Map;

public class AuthCodeLoginPresenter {
    private AuthCodeLoginView authCodeLoginView;
    /**
     * The most recent login reply, replaced each time a what=1 message is handled.
     */
    private LoginResult loginResult;
    /**
     * The most recent code-request reply. It is kept separate so a login reply cannot overwrite
     * it.
     */
    private CodeResult codeResult;

    public AuthCodeLoginPresenter(AuthCodeLoginView authCodeLoginView) {
        this.authCodeLoginView = authCodeLoginView;
    }

    /**
     * 验证码登录
     */
    public void codeLogin(String phone, String code) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            // Phone and code are sent exactly as passed in, with no validation here.
            map.put("code", code);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/login/code",
                    json, "",new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // what=1 selects the LoginResult branch in the handler.
                            message.what = 1;
                            handler.sendMessage(message);
                            return null;
                        }

                        @Override
                        public void onFailure(String message) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + message);
                            // Posted as a Runnable so that fail runs on the handler's thread, not
                            // on the network callback thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    authCodeLoginView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     */
    public void getCode(String phone) {
        try {
            Map<String, String> map = new HashMap<>();
            // Only the phone number is sent, and the reply is later parsed as CodeResult.
            map.put("phone", phone);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/mess/code",
                    json, "",new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // what=2 selects the CodeResult branch, which reports success through
                            // getCode.
                            message.what = 2;
                            handler.sendMessage(message);
                            return null;
                        }

                        @Override
                        public void onFailure(String message) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + message);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    authCodeLoginView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the Looper of the thread that creates the presenter, so that thread must have one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    loginResult = new Gson().fromJson(json, LoginResult.class);
                    // Code "0" hands the parsed LoginResult to codeLogin. A reply with any other
                    // code except "888", for example "5", goes to fail with that reply's msg.
                    if (loginResult.code.equals("0")) {
                        authCodeLoginView.codeLogin(loginResult);
                    } else if (loginResult.code.equals("888")) {
                        authCodeLoginView.reLogin();
                    } else {
                        authCodeLoginView.fail(loginResult.msg);
                    }
                } catch (Exception e) {
                    // This catch covers malformed JSON, a null reply, a missing code field (equals
                    // on null throws), and exceptions thrown by the view callback itself. All of
                    // them are reported as 数据异常.
                    e.printStackTrace();
                    authCodeLoginView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                try {
                    String json = (String) msg.obj;
                    codeResult = new Gson().fromJson(json, CodeResult.class);
                    if (codeResult.code.equals("0")) {
                        // Success passes the whole CodeResult to the view's getCode.
                        authCodeLoginView.getCode(codeResult);
                    } else if (codeResult.code.equals("888")) {
                        authCodeLoginView.reLogin();
                    } else {
                        authCodeLoginView.fail(codeResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    authCodeLoginView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };


}
