/*
 * Loads data for a LoveSquareView: a banner carousel, a paged list, the user's own info, and a
 * friend request. Each request posts a JSON body and, on success, sends the raw reply to a shared
 * Handler under its own number, 1 to 4. The Handler parses the reply with Gson into the matching
 * result type and calls the view with it on code 0, reLogin on 888, or fail with the server
 * message otherwise. Network failures of the last three requests send the empty message 0, which
 * reports a network error. The list, friend and info requests carry a token or authorization
 * string; the banner request carries none.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoveInfoResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.SquareResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.LoveSquareView;

import java.util.HashMap;
import java.util.Map;

public class SquarePresenter {
    private LoveSquareView loveSquareView;
    /**
     * Each result field is written only by its own Handler branch and keeps the last reply of that
     * kind until the next one arrives.
     */
    private LunboResult lunboResult;
    private SquareResult squareResult;
    private CurrencyResult currencyResult;
    private LoveInfoResult loveInfoResult;

    public SquarePresenter(LoveSquareView loveSquareView) {
        this.loveSquareView = loveSquareView;
    }

    /**
     * Bound at construction to the creating thread's Looper, so the presenter must be built on a
     * thread that has one. Every view callback runs there, regardless of the thread the network
     * layer calls back on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Numbers map to requests as follows: 1 is the banner, 2 the paged list, 3 the friend
            // request and 4 the user's info.
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    lunboResult = gson.fromJson(json, LunboResult.class);
                    // code is compared as a string. Any exception in this block, including a null
                    // code or a null body from fromJson, ends in the catch with the data-error
                    // message instead of propagating.
                    if (lunboResult.code.equals("0")) {
                        loveSquareView.lunbo(lunboResult);
                    } else if(lunboResult.code.equals("888")){
                        loveSquareView.reLogin();
                    } else {
                        loveSquareView.fail(lunboResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loveSquareView.fail("数据异常");
                }
            } else if(msg.what == 2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    squareResult = gson.fromJson(json, SquareResult.class);
                    if (squareResult.code.equals("0")) {
                        loveSquareView.getSquareList(squareResult);
                    } else if(squareResult.code.equals("888")){
                        loveSquareView.reLogin();
                    } else {
                        loveSquareView.fail(squareResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loveSquareView.fail("数据异常");
                }
            } else if(msg.what == 3){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        loveSquareView.addFriends(currencyResult);
                    } else if(currencyResult.code.equals("888")){
                        loveSquareView.reLogin();
                    } else {
                        loveSquareView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loveSquareView.fail("数据异常");
                }
            } else if(msg.what == 4){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    loveInfoResult = gson.fromJson(json, LoveInfoResult.class);
                    if (loveInfoResult.code.equals("0")) {
                        loveSquareView.getInfo(loveInfoResult);
                    } else if(loveInfoResult.code.equals("888")){
                        loveSquareView.reLogin();
                    } else {
                        loveSquareView.fail(loveInfoResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loveSquareView.fail("数据异常");
                }
            } else if (msg.what == 0) {
                // Message 0 is used only for network failures. It carries no obj and never
                // collides with the success numbers, which start at 1.
                loveSquareView.fail("网络异常");
            }
            // Runs after every branch, including what values not matched above.
            super.handleMessage(msg);
        }
    };
    // 轮播图列表
    public void getLunbo(){
        try {
            Map<String, String> map = new HashMap<String, String>();

            // bp_id is a fixed value; the banner request takes no input from the caller.
            map.put("bp_id", "4");

            String json = NetworkManager.getinstance().mapToJson(map);

            // Sent without authorization, unlike the other three requests in this class.
            NetworkManager.getinstance().postDataFromServe("https://service.example/banner", json,"", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);

                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 1;
                    handler.sendMessage(msg);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                }
            });
        }catch (Exception e){
            // Only exceptions raised while building or dispatching reach this catch; they are
            // printed and no view callback follows.
            e.printStackTrace();
        }
    }
    // 获取佛缘会数据
    public void getSquareList(String page, String token){
        try {
            Map<String, String> map = new HashMap<String, String>();

            // page+"" turns a null page into the text "null" rather than throwing. Other values
            // pass through unchanged, so "2" is sent as "2", alongside a fixed limit of 10.
            map.put("page", page+"");
            map.put("limit", "10");

            String json = NetworkManager.getinstance().mapToJson(map);

            // token fills the authorization slot of postDataFromServe, the same position the other
            // methods give their authorization argument.
            NetworkManager.getinstance().postDataFromServe("https://service.example/meet/index", json,token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);

                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 2;
                    handler.sendMessage(msg);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // Sends empty message 0, so the Handler reports a network error to the view on
                    // its own thread.
                    handler.sendEmptyMessage(0);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // 添加佛友
    public void addFriends(String toId, String type, String authorization){
        try {
            Map<String, String> map = new HashMap<String, String>();

            // to_id and type are forwarded unchanged. The reply is parsed as a CurrencyResult and
            // delivered through addFriends.
            map.put("to_id", toId);
            map.put("type", type);

            String json = NetworkManager.getinstance().mapToJson(map);

            NetworkManager.getinstance().postDataFromServe("https://service.example/friend/add", json,authorization, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);

                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 3;
                    handler.sendMessage(msg);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(0);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // 获取自己信息
    public void getInfo(String authorization){
        try {
            Map<String, String> map = new HashMap<String, String>();

            map.put("uid", "");

            // The body is the same on every call; only the authorization argument differs between
            // requests.
            String json = NetworkManager.getinstance().mapToJson(map);

            NetworkManager.getinstance().postDataFromServe("https://service.example/meet/info", json,authorization, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);

                    Message msg = new Message();
                    msg.obj = json;
                    // what 4 parses the reply into LoveInfoResult and passes it to getInfo on the
                    // view.
                    msg.what = 4;
                    handler.sendMessage(msg);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // Uses the same message 0 as the other failures, so the view cannot
                    // distinguish which request lost its connection.
                    handler.sendEmptyMessage(0);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
