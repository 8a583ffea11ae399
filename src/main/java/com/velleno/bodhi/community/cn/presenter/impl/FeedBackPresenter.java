/*
 * Sends user feedback and fetches the feedback label configuration, relaying both server replies
 * to a FeedBackView. Each public request method posts a JSON body through the NetworkManager
 * singleton. On success it wraps the raw reply in a Message whose what field names the request: 1
 * for feedback, 2 for labels. The shared handler decodes that JSON with Gson and dispatches on the
 * reply's code: "0" reaches the matching success callback, "888" calls reLogin, and anything else
 * calls fail with the server's msg. Network failures post a fixed message to fail through the same
 * handler, so every view call runs on the handler's thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.ConfResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * @ Des 反馈 的数据获取
 */

public class FeedBackPresenter {

    /**
     * Set once by the constructor; every handler branch and every failure runnable calls into it.
     */
    private FeedBackView feedBackView;
    public FeedBackPresenter(FeedBackView feedBackView) {
        this.feedBackView=feedBackView;
    }


    /**
     * Hold the last decoded reply of each kind; each message overwrites them, and nothing else in
     * this class reads them.
     */
    private CurrencyResult currencyResult;
    private ConfResult confResult;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the presenter; that thread must have a Looper, and all view callbacks run on it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //返回结果
            if (msg.what == 1){//1.返回结果 数据处理
                // The cast and the parse sit inside the try, so a non-string obj, malformed JSON,
                // a null result or a missing code field all fall to the catch instead of escaping
                // the handler.
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    // Code "0" means success, and "888" is checked before the generic else; the
                    // order of these checks decides which callback a reply reaches.
                    if(currencyResult.code.equals("0")){
                        feedBackView.setFeedBack(currencyResult);
                    }else if(currencyResult.code.equals("888")){
                        feedBackView.reLogin();
                    }else{
                        feedBackView.fail(currencyResult.msg);
                    }

                } catch (Exception e) {
                    // Any exception here, including one thrown by the view's own success callback,
                    // ends in a fail call with a fixed message.
                    e.printStackTrace();
                    feedBackView.fail("数据异常");
                }
            }else if(msg.what == 2){
                // Label replies (what 2) follow the same three-way code dispatch, but they decode
                // as ConfResult and are delivered through getFeedBackLabel.
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    confResult=gson.fromJson(json, ConfResult.class);
                    if(confResult.code.equals("0")){
                        feedBackView.getFeedBackLabel(confResult);
                    }else if(confResult.code.equals("888")){
                        feedBackView.reLogin();
                    }else{
                        feedBackView.fail(confResult.msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    feedBackView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * These are the callbacks the presenter drives, with reLogin inherited from BaseView; fail
     * receives server messages, decode errors and network failures alike.
     */
    public interface FeedBackView extends BaseView {
        void setFeedBack(CurrencyResult currencyResult);
        void getFeedBackLabel(ConfResult confResult);
        void fail(String info);
    }


    /**
     * 发送反馈
     */
    public  void setFeedBack(String title ,String content ,String token){
        // Builds a two-field JSON body from title and content; the token is passed to
        // postDataFromServe separately rather than placed in the body.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("title", title);
            map.put("content", content);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://backend.example/feedback",
                    json, token, new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            // The reply is not parsed here; it goes to the handler tagged what 1,
                            // so decoding and view calls happen on the handler's thread.
                            Message message = new Message();
                            message.obj = json;
                            message.what = 1;
                            handler.sendMessage(message);
                            return null;
                        }
                        @Override
                        public void onFailure(String json) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                            // A failure skips decoding and posts a Runnable, so the view gets a
                            // fixed network-error message on the handler's thread; the failure
                            // text from the network layer is only logged.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    feedBackView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            // Only exceptions thrown while building or submitting the request land here; they are
            // printed, and the view is not told.
            e.printStackTrace();
        }
    }




    /**
     * 获取 发送标签
     */
    public  void getFeedBackLabel(String token){
        try {
            Map<String, String> map = new HashMap<>();
            // The body holds a single fixed key field, so the caller supplies only the token.
            map.put("key", "feedback_");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://backend.example/conf/list",
                    json, token, new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // The what value 2 routes this reply to the ConfResult branch of the
                            // handler.
                            message.what = 2;
                            handler.sendMessage(message);
                            return null;
                        }
                        @Override
                        public void onFailure(String json) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    feedBackView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
