/*
 * Fetches message-centre data (article notices, paged health and system messages, a message count
 * and a config value) and marks all messages read, reporting each outcome to a MessageView. Every
 * public request method builds a parameter map, serializes it with NetworkManager.mapToJson and
 * posts it to one endpoint. The asynchronous callback wraps the raw reply JSON in an
 * android.os.Message and sends it to the shared handler; the message's what value names the
 * request. The handler parses the JSON into the matching result type and dispatches on its code:
 * "0" goes to that request's success callback on the view, "888" goes to reLogin, and any other
 * code goes to fail with the server's msg. A network failure arrives as what 7.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HomeNoticeResult;
import com.velleno.bodhi.community.cn.entity.SystemMessageResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.MessageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance is bound to one view for its whole life. Several requests may be in flight at
 * once, and their replies are told apart only by the what code, not by the order in which they
 * were sent.
 */
public class MessagePresenter {
    /**
     * Receives every callback from the handler, including reLogin and fail.
     */
    private MessageView messageView;
    /**
     * Holds the last parsed what-1 reply and is replaced by each new one. It is only written in
     * this class and never read back.
     */
    private HomeNoticeResult homeNoticeResult;
    /**
     * Shared by what-2 and what-3 replies, so it holds whichever health or system page was parsed
     * last.
     */
    private SystemMessageResult systemMessageResult;
    /**
     * Shared by what-4, what-5 and what-6 replies, so it holds only the most recent of the three.
     */
    private CurrencyResult currencyResult;
    public MessagePresenter(MessageView view) { this.messageView = view;}
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the presenter. Whatever thread the network layer calls back on, the view
     * callbacks below run on that looper's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example reply to getMessage: {"code":"0",...} reaches messageView.getMessage,
            // {"code":"888"} triggers reLogin, and {"code":"5","msg":"x"} ends in fail("x").
            if(msg.what == 1){
                try {
                    // The cast relies on every sender putting the reply String in obj. Any other
                    // type throws ClassCastException, which the catch below reports as a data
                    // error.
                    String json = ((String) msg.obj);
                    homeNoticeResult = new Gson().fromJson(json,HomeNoticeResult.class);
                    if (homeNoticeResult.code.equals("0")){
                        messageView.getMessage(homeNoticeResult);
                    } else if (homeNoticeResult.code.equals("888")){

                        messageView.reLogin();
                    }else {
                        messageView.fail(homeNoticeResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    messageView.fail("数据异常");
                }

            }else if (msg.what == 2){
                try {
                    String json = ((String) msg.obj);
                    systemMessageResult = new Gson().fromJson(json,SystemMessageResult.class);
                    if (systemMessageResult.code.equals("0")){
                        messageView.getHealthMessage(systemMessageResult);
                    } else if (systemMessageResult.code.equals("888")){

                        messageView.reLogin();
                    }else {
                        messageView.fail(systemMessageResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    messageView.fail("数据异常");
                }
            }else if (msg.what == 3){
                try {
                    String json = ((String) msg.obj);
                    systemMessageResult = new Gson().fromJson(json,SystemMessageResult.class);
                    if (systemMessageResult.code.equals("0")){
                        messageView.getSystemMessage(systemMessageResult);
                    } else if (systemMessageResult.code.equals("888")){

                        messageView.reLogin();
                    }else {
                        messageView.fail(systemMessageResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    messageView.fail("数据异常");
                }
            }else if (msg.what == 4){
                try {
                    String json = ((String) msg.obj);
                    // Reply to setMessageRead.
                    currencyResult = new Gson().fromJson(json,CurrencyResult.class);
                    if (currencyResult.code.equals("0")){
                        messageView.setMessageRead(currencyResult);
                    } else if (currencyResult.code.equals("888")){

                        messageView.reLogin();
                    }else {
                        messageView.fail(currencyResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    messageView.fail("数据异常");
                }
            }else if (msg.what == 5){
                try {
                    String json = ((String) msg.obj);
                    currencyResult = new Gson().fromJson(json,CurrencyResult.class);
                    if (currencyResult.code.equals("0")){
                        // Reply to getSystemMessageNum; the count arrives inside a generic
                        // CurrencyResult.
                        messageView.getSystemMessageNum(currencyResult);
                    } else if (currencyResult.code.equals("888")){

                        messageView.reLogin();
                    }else {
                        messageView.fail(currencyResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    messageView.fail("数据异常");
                }
            }else if (msg.what == 6){
                try {
                    String json = ((String) msg.obj);
                    currencyResult = new Gson().fromJson(json,CurrencyResult.class);
                    if (currencyResult.code.equals("0")){
                        messageView.conf(currencyResult);
                    } else if (currencyResult.code.equals("888")){
                        messageView.reLogin();
                    }else {
                        messageView.fail(currencyResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if (msg.what == 7){
                messageView.fail("网络异常");
            }
            // The base Handler.handleMessage does nothing, so calling it last does not change the
            // result.
            super.handleMessage(msg);
        }
    };
    /**
     * Posts ac_id to the article endpoint. The reply returns as what 1 and ends in
     * MessageView.getMessage.
     */
    public void getMessage(String token,String ac_id){
        try {
            Map<String, String> parames = new HashMap<>();
            parames.put("ac_id",ac_id);

            // Any exception thrown while serializing or starting the request is caught at the end
            // of the method and printed, and no message is sent to the handler.
            String json = NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().postDataFromServe("https://community.example/article", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    // Wrapping the reply in a Message moves its handling off the callback thread
                    // and onto the handler's looper, where the view calls happen. onSuccess itself
                    // returns null and passes nothing back.
                    Message m = new Message();
                    m.obj = json;
                    m.what = 1;
                    handler.sendMessage(m);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(7);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of health messages. The page value is sent exactly as given, so the caller
     * controls page numbering. The reply returns as what 2.
     */
    public void getHealthMessage(String token,String page){
        try {
            Map<String, String> parames = new HashMap<>();
            parames.put("page",page);

            String json = NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().postDataFromServe("https://community.example/message/health/list", json, token, new DataBackInterFace() {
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
                    handler.sendEmptyMessage(7);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uses the same page-only body as getHealthMessage but calls the user message endpoint. The
     * reply returns as what 3.
     */
    public void getSystemMessage(String token,String page){
        try {
            Map<String, String> parames = new HashMap<>();
            parames.put("page",page);

            String json = NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().postDataFromServe("https://community.example/user/message", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message m = new Message();
                    m.obj = json;
                    m.what = 3;
                    handler.sendMessage(m);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(7);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Serializes and posts an empty parameter map, so the request carries only the token. The
     * reply returns as what 4.
     */
    public void setMessageRead(String token){
        try {
            Map<String, String> parames = new HashMap<>();

            String json = NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().postDataFromServe("https://community.example/user/message/read/all", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message m = new Message();
                    m.obj = json;
                    m.what = 4;
                    handler.sendMessage(m);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(7);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Requests the message count with an empty body. The reply returns as what 5 and ends in
     * getSystemMessageNum.
     */
    public void getSystemMessageNum(String token){
        try {
            Map<String, String> parames = new HashMap<>();

            String json = NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().postDataFromServe("https://community.example/user/message/count", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message m = new Message();
                    m.obj = json;
                    m.what = 5;
                    handler.sendMessage(m);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Asks the conf endpoint for the entry keyed is_hide. It takes no token from the caller and
     * passes an empty string in its place. The reply returns as what 6.
     */
    public void conf(){
        try {
            Map<String, String> parames = new HashMap<>();
            parames.put("key","is_hide");

            String json = NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().postDataFromServe("https://community.example/conf", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message m = new Message();
                    m.obj = json;
                    m.what = 6;
                    handler.sendMessage(m);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
