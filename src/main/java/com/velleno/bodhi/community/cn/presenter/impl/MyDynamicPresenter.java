/*
 * Loads the current user's own posts one page at a time and deletes a post by id, reporting to a
 * MyDynamicView. Both requests post serialized parameters with the caller's token. They forward
 * the raw reply to the shared handler as what 1 (list) or what 2 (delete), and any network failure
 * as what 3. The handler parses each reply and dispatches on its code: "0" goes to the matching
 * view callback and "888" goes to reLogin. Any other code goes to fail with the server's msg, and
 * a parse error sends a fixed data-error text instead.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.TravelDynamicResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的动态
 */

public class MyDynamicPresenter {
    /**
     * Receives all callbacks, including reLogin, which it inherits from BaseView.
     */
    private MyDynamicView myDynamicView;
    /**
     * Holds the last parsed list reply and is overwritten by each page.
     */
    private TravelDynamicResult travelDynamicResult;
    private CurrencyResult currencyResult;
    public MyDynamicPresenter(MyDynamicView view) { this.myDynamicView = view;}

    /**
     * Bound to the Looper of the thread that constructs the presenter, so every view callback runs
     * there no matter which thread delivered the reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: {"code":"0",...} for a list page reaches getDynamicList, while
            // {"code":"888"} reaches reLogin whichever request it answers.
            if(msg.what == 1){
                try {
                    String json = ((String) msg.obj);
                    travelDynamicResult = new Gson().fromJson(json,TravelDynamicResult.class);
                    if (travelDynamicResult.code.equals("0")){
                        myDynamicView.getDynamicList(travelDynamicResult);
                    } else if (travelDynamicResult.code.equals("888")){

                        myDynamicView.reLogin();
                    }else {
                        myDynamicView.fail(travelDynamicResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    myDynamicView.fail("数据异常");
                }

            }else if (msg.what == 2){
                try {
                    String json = ((String) msg.obj);
                    currencyResult = new Gson().fromJson(json,CurrencyResult.class);
                    if (currencyResult.code.equals("0")){
                        myDynamicView.deleteArticle(currencyResult);
                    } else if (currencyResult.code.equals("888")){
                        myDynamicView.reLogin();
                    }else {
                        myDynamicView.fail(currencyResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    myDynamicView.fail("数据异常");
                }
            } else if (msg.what == 3) {
                myDynamicView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Sends page exactly as given together with a fixed limit of 10. For example, page "2" posts
     * {"page":"2","limit":"10"}, and the reply returns as what 1.
     */
    public void getDynamicList(String page,String token){
        try {
            Map<String, String> parames = new HashMap<>();
            parames.put("page",page);
            parames.put("limit","10");

            String json = NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().postDataFromServe("https://community.example/tour/article/mine", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message m = new Message();
                    m.obj = json;
                    m.what = 1;
                    handler.sendMessage(m);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(3);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Posts the post's ta_id to the delete endpoint. The result comes back as what 2 and ends in
     * deleteArticle, which the view uses to react to the removal.
     */
    public void deleteArticle(String ta_id,String token){
        try {
            Map<String, String> parames = new HashMap<>();
            parames.put("ta_id",ta_id);

            String json = NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().postDataFromServe("https://community.example/tour/article/del", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message m = new Message();
                    m.obj = json;
                    m.what = 2;
                    handler.sendMessage(m);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(3);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Callbacks the screen implements. reLogin is not declared here and comes from BaseView.
     */
    public interface MyDynamicView extends BaseView {
        void getDynamicList(TravelDynamicResult result);
        void deleteArticle(CurrencyResult result);
        void fail(String message);
    }
}
