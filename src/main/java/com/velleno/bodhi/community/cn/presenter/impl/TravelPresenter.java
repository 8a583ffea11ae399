/*
 * Fetches the travel screen's banners and paged travel list from the server and passes each parsed
 * result to a TravelView. Each request builds a string map, turns it into JSON through
 * NetworkManager and posts it. Its callback only logs the reply and forwards the raw JSON to the
 * shared handler, tagged 1 for banners, 2 for the list and 0 for a list network failure. The
 * handler parses with Gson and calls the view, so the view is only touched on the handler's Looper
 * thread, whatever thread the callback runs on.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.TravelListResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.TravelView;

import java.util.HashMap;
import java.util.Map;

public class TravelPresenter {
    private TravelView travelView;
    /**
     * Assigned on every banner reply that parses, even one whose code is not "0"; stays null until
     * the first banner reply is handled.
     */
    private LunboResult lunboResult;
    private TravelListResult travelListResult;
    public TravelPresenter(TravelView travelView) {
        this.travelView = travelView;
    }

    /**
     * Returns whatever the handler last stored: null before any banner reply, and possibly a
     * result that carried an error code.
     */
    public LunboResult getLunboResult() {
        return lunboResult;
    }

    /**
     * Requests banners with the fixed bp_id 6 and an empty token. A failure is only logged and
     * sends no message, so the view gets no callback at all.
     */
    public void getLunbo(){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("bp_id", "6");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/banner", json, "", new DataBackInterFace() {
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
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取寻路首页列表
     * @param title
     * @param page
     */
    public void getTravelList(String title,String page){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("title",title);
            map.put("tc_id","0");
            map.put("page",""+page);
            // Page size is fixed at 10 and tc_id at 0; only title and page come from the caller,
            // and page is passed on as given.
            map.put("limit","10");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/tour", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what=2;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // Message 0 makes the handler show 网络异常, so a list failure always reaches the
                    // view, unlike a banner failure.
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each success branch parses the JSON, then code "0" delivers the result, "888" calls reLogin
     * and any other code passes the server's msg to fail. A Gson error, a null result from an
     * empty body or a null code throws inside the try and is shown as 数据异常.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    lunboResult = gson.fromJson(json, LunboResult.class);
                    if (lunboResult.code.equals("0")) {
                        travelView.lunbo(lunboResult);
                    } else if (lunboResult.code.equals("888")) {
                        travelView.reLogin();
                    } else {
                        travelView.fail(lunboResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelView.fail("数据异常");
                }
            }else if (msg.what==2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    travelListResult = gson.fromJson(json, TravelListResult.class);
                    if (travelListResult.code.equals("0")) {
                        travelView.getTravelList(travelListResult);
                    } else if (travelListResult.code.equals("888")) {
                        travelView.reLogin();
                    } else {
                        travelView.fail(travelListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelView.fail("数据异常");
                }
            } else if (msg.what == 0) {
                travelView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };
}
