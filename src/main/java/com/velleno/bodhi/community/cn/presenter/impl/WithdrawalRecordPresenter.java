/*
 * Fetches one page of withdrawal records and passes the parsed list result to the view. The
 * success callback forwards the raw JSON as message code 1. The handler parses it into
 * WithdrawalRecordResult and routes by code: "0" to getDrawList, "888" to reLogin, otherwise fail
 * with the server message. Network failures post a Runnable to the same handler, so the view is
 * only ever called on the handler's thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.WithdrawalRecordResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class WithdrawalRecordPresenter {
    private WithdrawalRecordView withdrawalRecordView;

    public WithdrawalRecordPresenter(WithdrawalRecordView withdrawalRecordView) {
        this.withdrawalRecordView = withdrawalRecordView;
    }

    /**
     * Holds the most recent parsed page; each reply replaces it rather than appending to it, so
     * any merging of pages is up to the view.
     */
    private WithdrawalRecordResult withdrawalRecordResult;

    /**
     * Created without a Looper, it binds to the creating thread's Looper, so construct the
     * presenter on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    withdrawalRecordResult = new Gson().fromJson(json, WithdrawalRecordResult.class);
                    if (withdrawalRecordResult.code.equals("0")) {
                        withdrawalRecordView.getDrawList(withdrawalRecordResult);
                    } else if (withdrawalRecordResult.code.equals("888")) {
                        withdrawalRecordView.reLogin();
                    } else {
                        withdrawalRecordView.fail(withdrawalRecordResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    withdrawalRecordView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * page goes out unchanged as a string; nothing here counts pages, so the caller supplies every
     * page value.
     */
    public void getDrawList( String account_type,String page, String token) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("account_type", account_type);
            map.put("page", page);
            // Page size is fixed at 10 per request and cannot be set by callers.
            map.put("limit", "10");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community.example/draw/list", json, token, new DataBackInterFace() {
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
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            withdrawalRecordView.fail("网络异常");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface WithdrawalRecordView extends BaseView {
        void getDrawList(WithdrawalRecordResult result);

        void fail(String str);
    }
}
