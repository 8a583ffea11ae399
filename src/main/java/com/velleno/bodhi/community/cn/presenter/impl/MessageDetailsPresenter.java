/*
 * Fetches an article's details by id and marks a user message as read, both using the user's
 * token. Detail responses go to the handler as what code 1, are parsed into MessageDetailsResult
 * and routed to getMessageDetails, reLogin or fail by code. A detail failure is sent as what code
 * 3 and shown as a network error. The mark-read response is sent as what code 2, and the handler
 * has no branch for that code.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.MessageDetailsResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.MessageDetailsView;

import java.util.HashMap;
import java.util.Map;

public class MessageDetailsPresenter {
    private MessageDetailsView messageDetailsView;
    private MessageDetailsResult messageDetailsResult;

    public MessageDetailsPresenter(MessageDetailsView messageDetailsView) {
        this.messageDetailsView = messageDetailsView;
    }

    //公告详情
    public void getMessageDetails(final String token, String articleId) {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            // articleId is sent as a_id exactly as passed. A null or empty id is not caught here.
            bodyParams.put("a_id", articleId);
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/article/detail", json, token, new DataBackInterFace() {
                @Override
                public void onFailure(final String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // sendEmptyMessage carries no response text, because the handler needs only
                    // what code 3 to show the network-error message.
                    handler.sendEmptyMessage(3);
                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    handler.sendMessage(message);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置消息为已读
    public void setMessageStatus(final String token, String messageId) {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            // messageId is sent as um_id exactly as passed, and the user's token goes in the third
            // argument.
            bodyParams.put("um_id", messageId);
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/user/message/read", json, token, new DataBackInterFace() {
                @Override
                public void onFailure(final String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 2;
                    handler.sendMessage(message);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This binds to the Looper of the thread that constructs the presenter, so every
     * MessageDetailsView call runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    messageDetailsResult = gson.fromJson(strResult, MessageDetailsResult.class);
                    // "0" hands the parsed details to the view, "888" calls reLogin, and any other
                    // code shows the server msg. A malformed response throws into the catch, which
                    // reports a data error.
                    if (messageDetailsResult.code.equals("0")) {
                        messageDetailsView.getMessageDetails(messageDetailsResult);
                    } else if (messageDetailsResult.code.equals("888")) {
                        messageDetailsView.reLogin();
                    } else {
                        messageDetailsView.fail(messageDetailsResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageDetailsView.fail("数据异常");
                }
            } else if (msg.what == 3) {
                // What code 3 comes only from the detail request's failure callback, so the
                // mark-read request never reaches this branch.
                messageDetailsView.fail("网络异常");
            }

            super.handleMessage(msg);
        }
    };
}
