/*
 * Fetches one travel order's detail by ot_id using the caller's token and hands the parsed
 * TravelOrderDetailsResult to a TravelOrderDetailsView. The request callback posts the reply text
 * as message 1, or message 2 on failure, to a Handler on the presenter's thread. The handler
 * parses with Gson and chooses the view method from the reply code.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.TravelOrderDetailsResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.TravelOrderDetailsView;

import java.util.HashMap;
import java.util.Map;

public class TravelOrderDetailsPresenter {

    private TravelOrderDetailsView travelOrderDetailsView;
    /**
     * Holds the latest parsed reply and is overwritten by each one; nothing in this class reads it
     * back.
     */
    private TravelOrderDetailsResult travelOrderDetailsResult;

    public TravelOrderDetailsPresenter(TravelOrderDetailsView travelOrderDetailsView) {
        this.travelOrderDetailsView = travelOrderDetailsView;
    }

    /**
     * No-argument Handler, bound to the Looper of the constructing thread, which must have one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    travelOrderDetailsResult = gson.fromJson(json, TravelOrderDetailsResult.class);
                    // Code "0" goes to getOrderDetails, "888" to reLogin, and anything else to
                    // fail with the server's msg. A null reply or null code throws into the catch,
                    // which shows the fixed data-error message.
                    if(travelOrderDetailsResult.code.equals("0")){
                        travelOrderDetailsView.getOrderDetails(travelOrderDetailsResult);
                    }else if(travelOrderDetailsResult.code.equals("888")){
                        travelOrderDetailsView.reLogin();
                    }else {
                        travelOrderDetailsView.fail(travelOrderDetailsResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelOrderDetailsView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                travelOrderDetailsView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The token comes first, then the order id, which is sent as ot_id. Overlapping calls are not
     * told apart, so each reply reaches the view as it arrives.
     */
    public void  getOrderDetails(String token,String id){
        try {
            Map map0 = new HashMap();
            map0.put("ot_id", id);
            String json = NetworkManager.getinstance().mapToJson(map0);
            NetworkManager.getinstance().postDataFromServe("https://travel-api.example/order/tour/detail", json, token, new DataBackInterFace() {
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
                public void onFailure(String f) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + f);
                    // The empty message carries no reply text; the handler only shows the fixed
                    // network-error message.
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
