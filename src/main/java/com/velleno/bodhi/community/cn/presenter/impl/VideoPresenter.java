/*
 * Loads the video home screen's banners, course categories and paged course lists and passes each
 * parsed result to a VideoView. All three requests post JSON maps with an empty token. Success
 * callbacks forward the raw reply to the shared handler as code 1, 2 or 3, and category or list
 * failures send code 0, which becomes 网络异常. The list request also carries the caller's type
 * through the message, so the view can tell which list a reply belongs to. The handler parses on
 * its Looper thread and picks the view method from the server code.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.VideoClassificationResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.VideoView;

import java.util.HashMap;
import java.util.Map;

public class VideoPresenter {
    private VideoView videoView;
    private LunboResult lunboResult;
    private VideoClassificationResult videoClassificationResult;
    private VideoListResult videoListResult;
    public VideoPresenter(VideoView videoView) {
        this.videoView = videoView;
    }


    /**
     * 获取轮播图
     */
    public void getLunbo(){
        try {
            Map<String, String> map = new HashMap<>();
            // Banners for this screen use the fixed bp_id 5, with no other parameters.
            map.put("bp_id","5");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/banner", json, "", new DataBackInterFace() {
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
                    // A banner failure is only logged and sends no message, so the view is never
                    // told.
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取视频课程合集
     */
    public void getClassification(){
        try {
            Map<String, String> map = new HashMap<>();
            // The category request sends a single fixed bp_id of 10 and nothing from the caller.
            map.put("bp_id","10");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/course/cat", json, "", new DataBackInterFace() {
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
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取视频课程
     * @param type
     * @param categoryId
     * @param isHot
     * @param isFine
     * @param title
     * @param page
     * @param limit
     */
    public void getVideoList(String type,String categoryId,String isHot,String isFine,String title,int page,String limit) {
        try {
            // type never goes to the server. Only cc_id, is_hot, is_fine, title, page and limit
            // make up the body, and the int page is turned into a string by concatenation, so 3 is
            // sent as "3".
            Map<String, String> map = new HashMap<>();
            map.put("cc_id", categoryId);
            map.put("is_hot", isHot);
            map.put("is_fine", isFine);
            map.put("title", title);
            map.put("page", "" + page);
            map.put("limit", limit);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://community-api.example/course/list", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 3;
                    // The caller's type rides in arg1 and is turned back into text by the handler,
                    // so it must parse as an int: "2" comes back as "2", and "02" also comes back
                    // as "2". A non-numeric type throws here before sendMessage, so the view gets
                    // nothing for that reply. Every list reply shares code 3, so this tag is the
                    // only thing that tells them apart.
                    message.arg1=Integer.valueOf(type);
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // The same code 0 is sent for category and list failures, so the view cannot
                    // tell which one failed.
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branch 3 is the only one that passes extra data: it appends msg.arg1 to an empty string to
     * rebuild type. Every branch delivers on code "0", calls reLogin on "888" and shows the
     * server's msg otherwise. A parse error, a null result or a null code shows 数据异常.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    lunboResult = gson.fromJson(json, LunboResult.class);
                    if (lunboResult.code.equals("0")) {
                        videoView.lunbo(lunboResult);
                    } else if (lunboResult.code.equals("888")) {
                        videoView.reLogin();
                    } else {
                        videoView.fail(lunboResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoView.fail("数据异常");
                }
            }else if (msg.what==2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    videoClassificationResult = gson.fromJson(json, VideoClassificationResult.class);
                    if (videoClassificationResult.code.equals("0")) {
                        videoView.getClassification(videoClassificationResult);
                    } else if (videoClassificationResult.code.equals("888")) {
                        videoView.reLogin();
                    } else {
                        videoView.fail(videoClassificationResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoView.fail("数据异常");
                }
            }else if (msg.what==3){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    videoListResult = gson.fromJson(json, VideoListResult.class);
                    if (videoListResult.code.equals("0")) {
                        videoView.getVideoList(msg.arg1+"",videoListResult);
                    } else if (videoListResult.code.equals("888")) {
                        videoView.reLogin();
                    } else {
                        videoView.fail(videoListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoView.fail("数据异常");
                }
            } else if (msg.what == 0) {
                // Reached only from category and list failures, because banner failures never send
                // a message.
                videoView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };
}
