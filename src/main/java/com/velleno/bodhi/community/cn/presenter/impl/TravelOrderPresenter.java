/*
 * Pages through the user's travel orders filtered by status and cancels an order, posting both
 * with the caller's token. Results return to a TravelOrderView through one Handler. Message 1 is a
 * list reply, 0 a list failure, 2 a cancel reply and 3 a cancel failure. List messages carry the
 * request number from listRequest, and the handler ignores any list reply or list failure whose
 * number is not the current one. All parsing and view calls run on the thread that created the
 * presenter.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.TravelOrderResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.TravelOrderView;

import java.util.HashMap;
import java.util.Map;

public class TravelOrderPresenter {

    private TravelOrderView travelOrderView;
    private TravelOrderResult travelOrderResult;
    /**
     * Holds the latest cancel reply; each cancel result is parsed into it and then passed to
     * orderCancel.
     */
    private CurrencyResult currencyResult;
    /** The latest list request: a reply to an earlier one (another tab's, or a page before a reload) is dropped. */
    private int listRequest;

    public TravelOrderPresenter(TravelOrderView travelOrderView) {
        this.travelOrderView = travelOrderView;
    }

    /**
     * Bound to the constructing thread's Looper. listRequest is compared here against the number
     * getOrderList last handed out.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Worked case: loading tab A takes request 1, and switching to tab B takes 2. When A's
            // reply arrives with arg1 1, it matches neither this branch nor the failure branch and
            // is silently dropped, so B's list is not overwritten.
            if (msg.what == 1 && msg.arg1 == listRequest) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    travelOrderResult = gson.fromJson(json, TravelOrderResult.class);
                    if(travelOrderResult.code.equals("0")){
                        travelOrderView.getOrderList(travelOrderResult);
                    }else if(travelOrderResult.code.equals("888")){
                        travelOrderView.reLogin();
                    }else {
                        travelOrderView.fail(travelOrderResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelOrderView.fail("数据异常");
                }
            } else if(msg.what ==2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if(currencyResult.code.equals("0")){
                        travelOrderView.orderCancel(currencyResult);
                    }else if(currencyResult.code.equals("888")){
                        travelOrderView.reLogin();
                    }else {
                        travelOrderView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelOrderView.fail("数据异常");
                }
            } else if ((msg.what == 0 && msg.arg1 == listRequest) || msg.what == 3) {
                travelOrderView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * status and page go into the body with a fixed limit of "10". The expression ""+page turns a
     * null page into "null".
     */
    public void  getOrderList(String token, String status, String page){
        // The number is taken before the try, so even a request that throws while being built
        // makes older replies stale. The view then gets no callback for that request.
        final int request = ++listRequest;
        try {
            Map map = new HashMap();
            map.put("status", status);
            map.put("page", ""+page);
            map.put("limit", "10");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://travel-api.example/order/tour/list", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    // Carries this call's number so the handler can tell this reply apart from
                    // later requests.
                    message.arg1 = request;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String error) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + error);
                    // obtainMessage(0, request, 0) sets what to 0 and arg1 to the request number,
                    // so a stale failure is dropped just like a stale reply.
                    handler.sendMessage(handler.obtainMessage(0, request, 0));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the order id as ot_id. Success arrives as message 2 and goes to orderCancel, and
     * neither cancel message touches listRequest.
     */
    public void orderCancel(String token,String id){
        try {
            Map map = new HashMap();
            map.put("ot_id", id);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://travel-api.example/order/tour/cancel", json, token, new DataBackInterFace() {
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
                    handler.sendEmptyMessage(3); // 0 answers list requests only
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
