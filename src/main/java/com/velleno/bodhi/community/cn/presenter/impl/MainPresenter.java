/*
 * Runs three requests for the main screen, each with the user's token: reporting a click source,
 * checking the app version, and fetching a token from the rong/register endpoint. Each success
 * callback sends the raw JSON to the shared handler under its own what code: 1 for click, 2 for
 * version, 3 for the token. The handler parses it with Gson, stores it in a field and turns it
 * into a MainView call by code. "0" means success, "888" means reLogin, and anything else means
 * fail with the server msg.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.RongResult;
import com.velleno.bodhi.community.cn.entity.UpData;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class MainPresenter {
    /**
     * The view is held for the presenter's whole life, and every handler branch calls it without a
     * null check.
     */
    private MainView mainView;
    private CurrencyResult currencyResult;
    private UpData upData;
    private RongResult rongResult;

    public MainPresenter(MainView mainView) {
        this.mainView = mainView;
    }

    public void click(String source, final String token) {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            // source is sent as given. The token goes in the third argument, so this request is
            // tied to the signed-in user.
            bodyParams.put("source", source);
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/click", json, token, new DataBackInterFace() {
                @Override
                public void onFailure(String json) {
                    // In this presenter a network failure is only logged for all three requests.
                    // The view gets no fail call.
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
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
     * This binds to the Looper of the constructing thread, and the results of all three requests
     * are dispatched from it by what code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(strResult, CurrencyResult.class);
                    // For click results, "0" calls click, "888" calls reLogin, and any other code
                    // passes the server msg to fail. A parse error here is only printed.
                    if (currencyResult.code.equals("0")) {
                        mainView.click(currencyResult);

                    } else if (currencyResult.code.equals("888")) {
                        mainView.reLogin();
                    } else {
                        mainView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 2) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    upData = gson.fromJson(strResult, UpData.class);
                    // This branch calls the view only when the code is not "0": "888" leads to
                    // reLogin and any other code to fail. A "0" response is stored in upData
                    // without any view call.
                    if (!upData.code.equals("0")) {
                        if (upData.code.equals("888")) {
                            mainView.reLogin();
                        } else {
                            mainView.fail(upData.msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainView.fail("数据异常");
                }
            } else if (msg.what == 3) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    rongResult = gson.fromJson(strResult, RongResult.class);
                    // A "0" response hands the whole parsed RongResult to the view. Pulling out
                    // the token is left to the view.
                    if (rongResult.code.equals("0")) {
                        mainView.getRongIMToken(rongResult);
                    } else if (rongResult.code.equals("888")) {
                        mainView.reLogin();
                    } else {
                        mainView.fail(rongResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainView.fail("数据异常");
                }
            }

            super.handleMessage(msg);
        }
    };

    public void getVersion(final String token) {
        try {
            HashMap<String, Object> bodyParams = new HashMap<>();
            // The body is empty, so the token is the only input the version request carries.
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/apk", json, token, new DataBackInterFace() {
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);

                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    // Unlike the other callbacks, this one parses the response itself, on the
                    // callback's thread. It forwards the response as what code 2 only when the
                    // code is "0"; any other code is dropped here.
                    Gson gson = new Gson();
                    UpData upData = gson.fromJson(json, UpData.class);
                    if (upData.code.equals("0")) {
                        Message message = new Message();
                        message.obj = json;
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取融云token
    public void getRongIMToken(final String token) {
        try {
            HashMap<String, Object> bodyParams = new HashMap<>();
            // The body is empty here too, so the user is identified only by the token in the third
            // argument.
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/rong/register", json, token, new DataBackInterFace() {
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 3;
                    handler.sendMessage(message);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler calls these methods on its own thread. It also calls reLogin, which is not
     * declared here, so it must come from BaseView for this to compile.
     */
    public interface MainView extends BaseView {
        void click(CurrencyResult currencyResult);

        void fail(String msg);

        void getRongIMToken(RongResult rongResult);
    }
}
