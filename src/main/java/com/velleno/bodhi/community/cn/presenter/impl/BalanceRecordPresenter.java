/*
 * Loads one page of records, filtered by type, and passes them to a BalanceRecordView. getDrawList
 * posts type, page and a fixed limit of 10 with the caller's token. A successful reply is queued
 * to the handler as what=1, parsed into BalanceRecordResult, and dispatched by its code. A network
 * failure posts fail directly onto the handler's thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.BalanceRecordResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class BalanceRecordPresenter {
    private BalanceRecordView balanceRecordView;
    /**
     * The last parsed page, overwritten by every reply.
     */
    private BalanceRecordResult balanceRecordResult;

    public BalanceRecordPresenter(BalanceRecordView balanceRecordView) {
        this.balanceRecordView = balanceRecordView;
    }

    /**
     * 获取余额变动记录
     */
    public void getDrawList(String type, String page,String token) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("type", type);
            map.put("page", page);
            // The page size is fixed at 10, so only type and page vary between calls.
            map.put("limit", "10");
            String str = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/account/log",
                    str, token,new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // Tag 1 is the only branch this presenter's handler recognises.
                            message.what = 1;
                            handler.sendMessage(message);
                            return null;
                        }

                        @Override
                        public void onFailure(String message) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + message);
                            // The failure path skips the message tags and calls fail("网络异常") on
                            // the handler's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    balanceRecordView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on, and delivers to, the Looper of the thread that constructs the presenter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    balanceRecordResult = new Gson().fromJson(json, BalanceRecordResult.class);
                    // Dispatches by code: "0" goes to getDrawList, "888" to reLogin, and any other
                    // code to fail with the server's msg.
                    if (balanceRecordResult.code.equals("0")) {
                        balanceRecordView.getDrawList(balanceRecordResult);
                    } else if (balanceRecordResult.code.equals("888")) {
                        balanceRecordView.reLogin();
                    } else {
                        balanceRecordView.fail(balanceRecordResult.msg);
                    }
                } catch (Exception e) {
                    // A parse error, a null reply or a missing code field all end here, and the
                    // view is told 数据异常.
                    e.printStackTrace();
                    balanceRecordView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * getDrawList and fail are declared here, while reLogin comes from BaseView.
     */
    public interface BalanceRecordView extends BaseView{
        void getDrawList(BalanceRecordResult result);

        void fail(String message);

    }
}
