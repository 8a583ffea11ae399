/*
 * Pages through the user's friend list and sends friend requests, passing the decoded replies to a
 * FriendsView. getFriendsList and addFriends post JSON bodies through NetworkManager. A successful
 * reply goes to the handler as what 1 or 2, carrying the raw JSON, while a transport failure sends
 * an empty what 0. The handler decodes what 1 as FriendsListResult and what 2 as CurrencyResult,
 * then dispatches on code: "0" goes to the success callback, "888" to reLogin, and any other code
 * to fail with the server's msg. A what 0 message becomes a fixed network-error fail, so every
 * view call runs on the handler's thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.FriendsListResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * @ Des 朋友
 */

public class FriendsPresenter {


    /**
     * Receives all outcomes; it is set only by the constructor.
     */
    private FriendsView friendsView;
    public FriendsPresenter(FriendsView friendsView) {
        this.friendsView=friendsView;
    }


    /**
     * Hold the most recent decoded replies; each message replaces them, and nothing else reads
     * them.
     */
    private CurrencyResult currencyResult;
    private FriendsListResult friendsListResult;
    /**
     * The no-argument constructor ties this handler to the creating thread's Looper, so that
     * thread must have one, and the view is called on it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //返回结果
            if (msg.what == 1){//1.返回结果 数据处理
                // Malformed JSON, a null reply or a missing code throws into the catch, which
                // reports a fixed message.
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    friendsListResult = gson.fromJson(json, FriendsListResult.class);
                    if(friendsListResult.code.equals("0")){
                        friendsView.getFriendsList(friendsListResult);
                    }else if(friendsListResult.code.equals("888")){
                        friendsView.reLogin();
                    }else{
                        friendsView.fail(friendsListResult.msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    friendsView.fail("数据异常");
                }
            }else if (msg.what == 2){//2.返回结果 数据处理
                // The friend-request branch mirrors the list branch, except that its catch only
                // prints the exception and calls no view method.
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if(currencyResult.code.equals("0")){
                        friendsView.addFriends(currencyResult);
                    }else if(currencyResult.code.equals("888")){
                        friendsView.reLogin();
                    }else{
                        friendsView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 0) {
                // Either request's onFailure sends what 0, so the view cannot tell which request
                // failed.
                friendsView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };



    /**
     * reLogin comes from BaseView; fail receives server messages, list-decode errors and network
     * failures.
     */
    public interface FriendsView extends BaseView {
        void getFriendsList(FriendsListResult friendsListResult);
        void addFriends(CurrencyResult currencyResult);
        void fail(String info);
    }


    /**
     * 获取朋友列表
     */
    public void getFriendsList(String type,String page,String token){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("type", type);
            map.put("page",page);
            // The page size is fixed at "20", so callers choose only type and page, and all three
            // are sent as strings.
            map.put("limit","20");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://backend.example/friend/mine",
                    json, token, new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // The what value 1 selects the FriendsListResult branch.
                            message.what = 1;
                            handler.sendMessage(message);
                            return null;
                        }

                        @Override
                        public void onFailure(String json) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                            // An empty what 0 message carries no text, so the server's failure
                            // detail stays in the log.
                            handler.sendEmptyMessage(0);
                        }
                    });
        } catch (Exception e) {
            // Only synchronous errors from building or submitting the request arrive here, and the
            // view is not told.
            e.printStackTrace();
        }
    }


    /**
     * 添加好友
     */
    public void addFriends(String friendID,String type,String token){
        try {
            Map<String, String> map = new HashMap<>();
            // to_id and type are passed through unchecked, matching the body FriendsInfoPresenter
            // sends for the same request.
            map.put("to_id", friendID);
            map.put("type",type);

            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://backend.example/friend/add",
                    json, token, new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // The what value 2 selects the CurrencyResult branch.
                            message.what = 2;
                            handler.sendMessage(message);
                            return null;
                        }

                        @Override
                        public void onFailure(String json) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                            // Uses the same what 0 as the list request, so both end in the same
                            // fixed fail message.
                            handler.sendEmptyMessage(0);
                        }
                    });
        } catch (Exception e) {
            // Synchronous request errors are printed only.
            e.printStackTrace();
        }
    }





}
