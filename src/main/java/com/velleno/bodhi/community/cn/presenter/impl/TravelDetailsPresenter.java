/*
 * Loads a travel record's details and time data by its t_id, and reports a click on it. Each
 * request goes out through NetworkManager, and every reply comes back through one Handler. Each
 * callback wraps the reply text in a Message whose what tells the handler which result type to
 * parse: 1 is details, 2 is time, 3 is click, and 4 is a failed details or time request. The
 * handler parses the text with Gson, keeps the parsed object in a field and calls the matching
 * TravelDerailsView method, so all view calls happen on the thread that built the presenter.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.TravelDetailsResult;
import com.velleno.bodhi.community.cn.entity.TravelTimeResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.TravelDerailsView;

import java.util.HashMap;
import java.util.Map;

public class TravelDetailsPresenter {

    private TravelDerailsView travelDerailsView;
    /**
     * These hold the last parsed reply of each kind. Each new reply of that kind overwrites its
     * field before the code is checked, so a field may hold a failed result.
     */
    private TravelDetailsResult travelDetailsResult;
    private TravelTimeResult travelTimeResult;
    private CurrencyResult currencyResult;

    public TravelDetailsPresenter(TravelDerailsView travelDerailsView) {
        this.travelDerailsView = travelDerailsView;
    }

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread running the field
     * initialiser, which is the thread constructing the presenter. That thread must have a Looper,
     * as the main thread does.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    travelDetailsResult = gson.fromJson(json, TravelDetailsResult.class);
                    // Code "0" hands the parsed result to the view, "888" asks the view to log in
                    // again, and any other code passes the server's msg to fail.
                    if(travelDetailsResult.code.equals("0")){
                        travelDerailsView.getTravelDetails(travelDetailsResult);
                    }else if(travelDetailsResult.code.equals("888")){
                        travelDerailsView.reLogin();
                    }else {
                        travelDerailsView.fail(travelDetailsResult.msg);
                    }
                } catch (Exception e) {
                    // A null reply makes Gson return null, and a missing code field leaves code
                    // null. Either way the equals call throws and control lands here, so the view
                    // gets the fixed data-error message.
                    e.printStackTrace();
                    travelDerailsView.fail("数据异常");
                }
            } else if(msg.what ==2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    travelTimeResult = gson.fromJson(json, TravelTimeResult.class);
                    if(travelTimeResult.code.equals("0")){
                        travelDerailsView.getTravelTime(travelTimeResult);
                    }else if(travelTimeResult.code.equals("888")){
                        travelDerailsView.reLogin();
                    }else {
                        travelDerailsView.fail(travelTimeResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelDerailsView.fail("数据异常");
                }
            }else if(msg.what ==3){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if(currencyResult.code.equals("0")){
                        travelDerailsView.click(currencyResult);
                    }else if(currencyResult.code.equals("888")){
                        travelDerailsView.reLogin();
                    }else {
                        travelDerailsView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelDerailsView.fail("数据异常");
                }
            } else if (msg.what == 4) {
                travelDerailsView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posts {t_id: tId} to the tour info endpoint. Success arrives as message 1 and failure as
     * message 4. An exception while building or posting the request is only printed, so the view
     * hears nothing.
     */
    public void getTravelDetails(String tId) {
        try {
            Map map0 = new HashMap();
            map0.put("t_id", tId);
            String json = NetworkManager.getinstance().mapToJson(map0);
            NetworkManager.getinstance().postDataFromServe("https://travel-api.example/tour/info", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    // The raw text goes to the handler instead of being parsed here, so parsing
                    // and view calls happen on the handler's thread.
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String f) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + f);
                    handler.sendEmptyMessage(4);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getTravelDetails against the tour time endpoint. Success comes back as message
     * 2, and failure shares message 4, so the view cannot tell which of the two requests failed.
     */
    public void getTravelTime(String tId){
        try {
            Map map0 = new HashMap();
            map0.put("t_id", tId);
            String json = NetworkManager.getinstance().mapToJson(map0);
            NetworkManager.getinstance().postDataFromServe("https://travel-api.example/tour/time", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 2;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String f) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + f);
                    handler.sendEmptyMessage(4);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //游记点击量统计
    public void click(String id,String token) {
        // Sends the record id as "source" along with the caller's token. A success reply comes
        // back as message 3 and ends in view.click.
        try {
            Map map0 = new HashMap();
            map0.put("source", id);
            String json = NetworkManager.getinstance().mapToJson(map0);
            NetworkManager.getinstance().postDataFromServe("https://travel-api.example/click", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 3;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String f) {
                    // Failure is only logged and no message is sent, so the view is never told
                    // that the click request failed.
                    LoggerZL.i("TAG", "返回数据onFailure json=" + f);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
