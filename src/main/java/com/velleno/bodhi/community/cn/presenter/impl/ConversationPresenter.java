/*
 * Fetches a user's info and sends a block request, reporting each outcome to a ConversationView.
 * Each request method puts its one parameter into a map, converts it to JSON through
 * NetworkManager and posts it with the caller's token. On success, the raw JSON goes to the shared
 * handler in a Message whose what field names the request: 1 for info, 2 for block. The handler
 * parses it with Gson and dispatches by response code: "0" to the success callback, "888" to
 * reLogin, and any other code to fail with the server's msg.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LifeInfoResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天
 */

public class ConversationPresenter {
    /**
     * Set once by the constructor; the handler calls it for every outcome without a null check.
     */
    private ConversationView conversationView;
    /**
     * Hold the latest parsed responses; each message overwrites them and only the handler reads
     * them.
     */
    private LifeInfoResult infoResult;
    private CurrencyResult currencyResult;


    public ConversationPresenter(ConversationView conversationView) {
        this.conversationView = conversationView;
    }

    /**
     * With no Looper argument the handler binds to the Looper of the thread that creates the
     * presenter, so parsing and view calls run there, whatever thread delivers the network
     * callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The arg1 field carries the caller's type unchanged, so getInfo(2, uid, token) ends
            // as view.getInfo(2, result).
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    infoResult = new Gson().fromJson(json, LifeInfoResult.class);
                    if (infoResult.code.equals("0")) {
                        conversationView.getInfo(msg.arg1,infoResult);
                    } else if (infoResult.code.equals("888")) {
                        conversationView.reLogin();
                    } else {
                        conversationView.fail(infoResult.msg);
                    }
                } catch (Exception e) {
                    // A failed cast, malformed JSON, a body Gson parses to null, or a response
                    // with no code all end here with the fixed 数据异常 message.
                    e.printStackTrace();
                    conversationView.fail("数据异常");
                }
            }else if(msg.what == 2){
                try {
                    String json = (String) msg.obj;
                    currencyResult = new Gson().fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        conversationView.Block(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        conversationView.reLogin();
                    } else {
                        conversationView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    conversationView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Only uid goes into the request body; type never reaches the server and only rides back on
     * the Message.
     */
    public void getInfo(int type,String uid,String token) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("uid",uid);
            String data = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/meet/info", data, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    message.arg1 = type;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends to_id as the only body field; the reply is handled as what 2.
     */
    public void Block(String to_id,String token) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("to_id",to_id);
            String data = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/friend/block", data, token, new DataBackInterFace() {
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
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The reLogin method, called for code "888", comes from BaseView.
     */
    public interface ConversationView extends BaseView {

        void getInfo(int type,LifeInfoResult infoResult);

        void Block(CurrencyResult currencyResult);

        void fail(String data);
    }
}
