/*
 * Drives the course detail screen: it loads a course's details and its paged item list, adds or
 * cancels a favourite, and reports a video click, passing each result to a VideoDetailsView. Every
 * request posts a JSON map through NetworkManager and, on success, forwards the raw reply to the
 * shared handler with its own code: 1 details, 2 collect, 3 cancel, 4 item list, 5 click. Network
 * failures of the first four all send code 6, so the view sees one generic 网络异常 and cannot tell
 * which call failed. The handler parses with Gson and calls the view on its Looper thread, in the
 * order the messages were sent.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.VideoDetailsResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.VideoDetailsView;

import java.util.HashMap;
import java.util.Map;

public class VideoDetailsPresenter {
    private VideoDetailsView videoDetailsView;
    private VideoDetailsResult videoDetailsResult;
    /**
     * Shared by the collect and cancel branches, so it holds whichever of those two replies was
     * handled last.
     */
    private CurrencyResult currencyResult;
    private VideoListResult videoListResult;
    /**
     * Separate from currencyResult, so a click reply leaves the last favourite result untouched.
     */
    private CurrencyResult currencyResult1;
    public VideoDetailsPresenter(VideoDetailsView videoDetailsView) {
        this.videoDetailsView = videoDetailsView;
    }


    /**
     * 获取课程详情
     * @param c_id
     * @param token
     */
    public void getVideoDetails(String c_id,String token){
        try {
            Map<String, String> map = new HashMap<>();
            // Only c_id goes in the body; the token is passed to postDataFromServe as its own
            // argument.
            map.put("c_id",c_id);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/course/detail", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what=1;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // Code 6 is the same failure code every request here except click uses; the
                    // handler shows 网络异常.
                    handler.sendEmptyMessage(6);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 课程收藏
     * @param token
     * @param c_id
     */
    public void getCollect(String token,String c_id){
        // Parameters come token first, the reverse of getVideoDetails; swapping the arguments at a
        // call site sends the token as c_id.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("c_id", c_id);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/course/collect", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what=2;
                    handler.sendMessage(message);
                    return null;
                }
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(6);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 课程取消收藏
     * @param token
     * @param c_ids
     */
    public void canncelCollect(String token,String c_ids){
        try {
            Map<String, String> map = new HashMap<>();
            // This endpoint takes the key c_ids, not c_id. Its reply is tagged 3, so the handler
            // calls cancelCollect instead of getCollect even though both parse into
            // CurrencyResult.
            map.put("c_ids", c_ids);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/course/collect/cancel", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what=3;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(6);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取课程详情列表
     * @param c_id
     * @param page
     */
    public void getVideoList(String c_id,String page){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("c_id",c_id);
            map.put("page",page);
            // Items are fetched ten per page, and the request goes out with an empty token, unlike
            // the detail and favourite calls; page is sent as given.
            map.put("limit","10");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/course/item", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what=4;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(6);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 视频点击同步接口
     * @param source
     * @param token
     */
    public void click(String source,String token){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("source",source);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/click", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    // Code 5 routes the reply into currencyResult1 and the view's click method.
                    message.what=5;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    // A click failure is only logged and sends no message, so the view is never
                    // told it failed.
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every numbered branch follows one rule: parse, then code "0" calls the matching view method,
     * "888" calls reLogin and any other code shows the server's msg. A Gson error, a null result
     * from an empty body or a null code throws inside the try and shows 数据异常. A code outside 1 to
     * 6 only reaches super.handleMessage.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    videoDetailsResult = gson.fromJson(json, VideoDetailsResult.class);
                    if (videoDetailsResult.code.equals("0")) {
                        videoDetailsView.getVideoDetails(videoDetailsResult);
                    } else if (videoDetailsResult.code.equals("888")) {
                        videoDetailsView.reLogin();
                    } else {
                        videoDetailsView.fail(videoDetailsResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoDetailsView.fail("数据异常");
                }
            }else if (msg.what==2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        videoDetailsView.getCollect(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        videoDetailsView.reLogin();
                    } else {
                        videoDetailsView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoDetailsView.fail("数据异常");
                }
            }else if (msg.what==3){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // Same parse and same field as branch 2; only the view method called on
                    // success differs.
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        videoDetailsView.cancelCollect(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        videoDetailsView.reLogin();
                    } else {
                        videoDetailsView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoDetailsView.fail("数据异常");
                }
            }else if (msg.what==4){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    videoListResult = gson.fromJson(json, VideoListResult.class);
                    if (videoListResult.code.equals("0")) {
                        videoDetailsView.getVideoList(videoListResult);
                    } else if (videoListResult.code.equals("888")) {
                        videoDetailsView.reLogin();
                    } else {
                        videoDetailsView.fail(videoListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoDetailsView.fail("数据异常");
                }
            }else if (msg.what==5){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // Parsed into its own field so that a click reply arriving between a collect
                    // and a cancel does not replace currencyResult.
                    currencyResult1 = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult1.code.equals("0")) {
                        videoDetailsView.click(currencyResult1);
                    } else if (currencyResult1.code.equals("888")) {
                        videoDetailsView.reLogin();
                    } else {
                        videoDetailsView.fail(currencyResult1.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoDetailsView.fail("数据异常");
                }
            }else if (msg.what==6){
                videoDetailsView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };
}
