/*
 * Loads one page of payment logs and hands the parsed page to the view. getPayList posts the
 * filters and page number with the authorization value, and the success callback queues the raw
 * reply in the handler as what 1. The handler parses it with Gson and calls getPayList on code
 * "0", reLogin on "888", or fail with the server msg otherwise.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.PayRecordResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the view and the last parsed page. Each new reply replaces payRecordResult.
 */
public class PayRecordPresenter {
    private PayRecordView payRecordView;
    private PayRecordResult payRecordResult;
    public PayRecordPresenter(PayRecordView payRecordView){
        this.payRecordView=payRecordView;
    }

    public interface PayRecordView extends BaseView {
        void getPayList(PayRecordResult payRecordResult);
        void fail(String msg);

    }

    /**
     * Requests one page of logs. The page size is fixed at 10 per request.
     */
    public void getPayList(String monthStart, String type, String hasRefund, String page, String authorization){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("month_start",monthStart);
            map.put("type",type);
            map.put("has_refund",hasRefund);
            map.put("page",page);
            map.put("limit", "10");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.community.example/pay/logs", json, authorization, new DataBackInterFace() {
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
                    // The failure path posts a Runnable instead of a message, so fail("网络异常")
                    // still runs on the handler's thread without needing a what code.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            payRecordView.fail("网络异常");
                        }
                    });
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Bound to the Looper of the constructing thread. Only what 1 is handled, and any other value
     * goes straight to super.handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1){
                try {
                    String json = (String) msg.obj;
                    // A reply Gson cannot parse, or one that parses to null or has no code, throws
                    // and ends in the catch with 数据异常.
                    payRecordResult = new Gson().fromJson(json, PayRecordResult.class);
                    if (payRecordResult.code.equals("0")){
                        payRecordView.getPayList(payRecordResult);
                    } else if (payRecordResult.code.equals("888")) {
                        payRecordView.reLogin();
                    } else {
                        payRecordView.fail(payRecordResult.msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    payRecordView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };


}
