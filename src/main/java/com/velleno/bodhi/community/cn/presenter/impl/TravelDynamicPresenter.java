/*
 * Fetches one page of the travel article list with the caller's token and delivers it to the
 * nested TravelDynamicView through a Handler. getDynamicList posts the request, and its callbacks
 * send message 1 with the reply text or message 2 on failure. The handler parses message 1 with
 * Gson and picks the view method from the reply's code.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.TravelDynamicResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class TravelDynamicPresenter {

    private TravelDynamicView travelDynamicView;
    private TravelDynamicResult travelDynamicResult;

    public TravelDynamicPresenter(TravelDynamicView travelDynamicView) {
        this.travelDynamicView = travelDynamicView;
    }

    //旅行列表页面View接口
    public interface TravelDynamicView extends BaseView {
        /**
         * reLogin, which the handler calls, is inherited from BaseView; these two methods add the
         * list and error callbacks.
         */
        void fail(String s);
        void getDynamicList(TravelDynamicResult travelDynamicResult);
    }

    /**
     * Bound to the Looper of the thread that constructs the presenter, so every view callback runs
     * on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    travelDynamicResult = gson.fromJson(json, TravelDynamicResult.class);
                    // Code "0" delivers the list, "888" triggers reLogin, and any other code shows
                    // the server's msg. A null reply or a missing code throws and falls to the
                    // fixed data-error message.
                    if(travelDynamicResult.code.equals("0")){
                        travelDynamicView.getDynamicList(travelDynamicResult);
                    }else if(travelDynamicResult.code.equals("888")){
                        travelDynamicView.reLogin();
                    }else {
                        travelDynamicView.fail(travelDynamicResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelDynamicView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                travelDynamicView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * curPage goes into the body unchanged, with a fixed limit of "10". Calls are not tagged, so
     * replies for two pages requested in quick succession reach the view in whatever order they
     * arrive.
     */
    public void getDynamicList(String curPage, String token) {
        try {
            Map map0 = new HashMap();
            map0.put("page", curPage);
            map0.put("limit", "10");
            String json = NetworkManager.getinstance().mapToJson(map0);
            NetworkManager.getinstance().postDataFromServe("https://travel-api.example/tour/articleLi", json, token, new DataBackInterFace() {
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
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
