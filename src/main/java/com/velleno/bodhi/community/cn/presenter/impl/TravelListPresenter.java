/*
 * Loads banner data and pages of the travel article list, passing each parsed reply to a
 * TravelListView. Both requests post through NetworkManager and forward the reply text to one
 * Handler, as message 1 for the banner or 2 for the list. Message 0 marks a failed list request,
 * while a failed banner request is only logged. The handler parses with Gson on the presenter's
 * thread and keeps the latest banner result, which getLunboResult exposes to callers.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.TravelRecommendResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.TravelListView;

import java.util.HashMap;
import java.util.Map;

public class TravelListPresenter {

    private TravelListView travelListView;
    /**
     * Set by every banner reply before its code is checked, so it may hold a failed result, or
     * null after a null reply. It stays unchanged when Gson throws.
     */
    private LunboResult lunboResult;
    private TravelRecommendResult travelListResult;

    /**
     * Returns null until the first banner reply has been handled.
     */
    public LunboResult getLunboResult() {
        return lunboResult;
    }

    public TravelListPresenter(TravelListView travelListView) {
        this.travelListView = travelListView;
    }

    /**
     * Created on the constructing thread's Looper. Messages 1 and 2 carry reply text; message 0
     * carries nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    lunboResult = gson.fromJson(json, LunboResult.class);
                    // Same three-way split on code as the list branch: "0" goes to lunbo, "888" to
                    // reLogin, and others to fail with the server's msg.
                    if(lunboResult.code.equals("0")){
                        travelListView.lunbo(lunboResult);
                    }else if(lunboResult.code.equals("888")){
                        travelListView.reLogin();
                    }else {
                        travelListView.fail(lunboResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelListView.fail("数据异常");
                }
            } else if(msg.what ==2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    travelListResult = gson.fromJson(json, TravelRecommendResult.class);
                    if(travelListResult.code.equals("0")){
                        travelListView.getTravelList(travelListResult);
                    }else if(travelListResult.code.equals("888")){
                        travelListView.reLogin();
                    }else {
                        travelListView.fail(travelListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelListView.fail("数据异常");
                }
            } else if (msg.what == 0) {
                travelListView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posts a fixed bp_id of "10" to the banner endpoint. An exception while building the request
     * is only printed, and the view gets no callback.
     */
    public void getLunbo() {
        try {
            Map map = new HashMap();
            map.put("bp_id", "10");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://travel-api.example/banner", json, "", new DataBackInterFace() {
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
                public void onFailure(String error) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepending "" turns a null page into the text "null" rather than a null map value. The limit
     * is fixed at "10".
     */
    public void getTravelList(String page) {
        try {
            Map map = new HashMap();
            map.put("page", ""+page);
            map.put("limit", "10");
            String json = NetworkManager.getinstance().mapToJson(map);
            // Uses the same list endpoint as TravelDynamicPresenter.getDynamicList, but this
            // method takes no token.
            NetworkManager.getinstance().postDataFromServe("https://travel-api.example/tour/articleLi", json, "", new DataBackInterFace() {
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
                public void onFailure(String error) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + error);
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
