/*
 * Submits a withdrawal request built from account type, number and amount, then reports the
 * outcome to the view. The network success callback forwards the raw JSON as message code 1. The
 * handler parses it into CurrencyResult and picks a branch by code: "0" calls getDraw, "888" calls
 * reLogin, and anything else calls fail with the server message. Network failures are posted as a
 * Runnable on the same handler, so every view call runs on the handler's thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class WithdrawalPresenter {
    private WithdrawalView withdrawalView;

    public WithdrawalPresenter(WithdrawalView withdrawalView) {
        this.withdrawalView = withdrawalView;
    }

    private CurrencyResult currencyResult;

    /**
     * Bound to the Looper of the thread that creates the presenter, since no Looper is passed;
     * that thread should be the main one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    currencyResult = new Gson().fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        withdrawalView.getDraw(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        withdrawalView.reLogin();
                    } else {
                        withdrawalView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    withdrawalView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * All three values are sent as strings exactly as given; no check on amount or format happens
     * here.
     */
    public void getDraw(String  account_type, String draw_number, String money, String token) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("account_type", account_type);
            map.put("draw_number", draw_number);
            map.put("money", money);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community.example/draw/apply", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 1;//标志消息的标志
                    handler.sendMessage(msg);//通过Handler发送消息
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // Posting a Runnable reaches the view on the handler's thread without needing
                    // a second message code.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            withdrawalView.fail("网络异常");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface WithdrawalView extends BaseView {
        void getDraw(CurrencyResult result);

        void fail(String str);
    }
}
