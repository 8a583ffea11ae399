/*
 * Drives a security-settings screen for SafeView. Each public method posts a JSON body to one
 * endpoint and hands the raw reply to a Handler, tagged with a request number. The Handler parses
 * the reply with Gson and routes it to one SafeView callback: code 0 goes to the matching success
 * method, 888 to reLogin, anything else to fail with the server message, and any parse or field
 * error to fail with a fixed data-error text. Network failures bypass the numbered branches and
 * post a Runnable that reports a network error. The last parsed reply of each kind stays in a
 * field until the next one overwrites it.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.bean.PersonInfo;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.TravelListResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class SafePresenter {
    private SafeView safeView;
    /**
     * Written by both the request-1 and request-2 branches, so it holds whichever of the two
     * replies was handled last.
     */
    private CurrencyResult currencyResult;
    private PersonInfo personInfo;
    private TravelListResult travelListResult;

    public SafePresenter(SafeView safeView) {
        this.safeView = safeView;
    }

    /**
     * Built during construction with the no-argument constructor, so it binds to the Looper of the
     * constructing thread. The presenter must be created on a thread that has a Looper, normally
     * the main thread, or construction throws. Every view callback then runs on that thread,
     * whatever thread the network callbacks arrive on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    // code is compared as a string. A reply without it leaves code null, and a
                    // null body makes fromJson return null. Either way the dereference throws, and
                    // the catch turns that into the data-error message instead of a crash.
                    if (currencyResult.code.equals("0")) {
                        safeView.setPassword(currencyResult);
                    } else if(currencyResult.code.equals("888")){
                        safeView.reLogin();
                    } else {
                        safeView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    safeView.fail("数据异常");
                }
            } else if(msg.what == 2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        safeView.getCode(currencyResult);
                    } else if(currencyResult.code.equals("888")){
                        safeView.reLogin();
                    } else {
                        safeView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    safeView.fail("数据异常");
                }
            } else if(msg.what == 3){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    personInfo = gson.fromJson(json, PersonInfo.class);
                    // PersonInfo exposes its code as a number through getCode, unlike the string
                    // codes of the other replies, so 0 and 888 are compared numerically here.
                    if (personInfo.getCode() == 0) {
                        safeView.getInfo(personInfo);
                    } else if(personInfo.getCode() == 888){
                        safeView.reLogin();
                    } else {
                        safeView.fail(personInfo.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    safeView.fail("数据异常");
                }
            }
            // Reached for every message, including what values that none of the branches above
            // match.
            super.handleMessage(msg);
        }
    };

    //修改密码
    public void setPassword(String code,String pwd,String authorization){
        // Only exceptions thrown while building or dispatching the request land in this catch;
        // they are printed and the view gets no callback. Problems after dispatch arrive through
        // onFailure instead.
        try {
            Map<String, String> map = new HashMap<String, String>();

            map.put("code", code);
            map.put("pwd", pwd);

            String gjson = NetworkManager.getinstance().mapToJson(map);

            // The authorization value travels as its own argument to postDataFromServe, not inside
            // the JSON body that holds code and pwd.
            NetworkManager.getinstance().postDataFromServe("https://service.example/pwd/edit", gjson,authorization, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    // what 1 selects the branch that parses a CurrencyResult and reports success
                    // through setPassword on the view.
                    msg.what = 1;
                    handler.sendMessage(msg);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // Failures are posted as a Runnable rather than as a numbered message, so they
                    // never pass through handleMessage's branches but still run on the Handler's
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            safeView.fail("网络异常");
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //获取验证码
    public void getCode(String phone){
        try {
            Map<String, String> map = new HashMap<String, String>();

            map.put("phone", phone);

            String gjson = NetworkManager.getinstance().mapToJson(map);

            // This request carries no authorization value, unlike the other two methods in this
            // class.
            NetworkManager.getinstance().postDataFromServe("https://service.example/mess/code", gjson,"", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    // what 2 routes the reply to getCode on the view.
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            safeView.fail("网络异常");
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //安全中心信息
    public void getInfo(String authorization){
        try {
            // The body is built from an empty map, so the request carries no parameters besides
            // the authorization argument.
            HashMap<String, String> map = new HashMap<String, String>();

            String gjson = NetworkManager.getinstance().mapToJson(map);

            NetworkManager.getinstance().postDataFromServe("https://service.example/user/info", gjson,authorization, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    // what 3 parses the reply into PersonInfo rather than CurrencyResult.
                    msg.what = 3;
                    handler.sendMessage(msg);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            safeView.fail("网络异常");
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callbacks that the presenter invokes on its Handler thread; reLogin is inherited from
     * BaseView. Each success method receives the same object that the presenter also keeps in its
     * field.
     */
    public interface SafeView extends BaseView{
        void fail(String fail);
        void setPassword(CurrencyResult result);
        void getCode(CurrencyResult result);
        void getInfo(PersonInfo info);
    }
}
