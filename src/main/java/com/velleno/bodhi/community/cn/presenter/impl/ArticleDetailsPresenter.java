/*
 * Loads one article's details by id and reports them to an ArticleDetailsView. getDetails posts
 * the id, and the network callback tags the outcome for the shared handler: what=1 carries the
 * JSON to parse, and what=2 signals a network failure. The handler parses the reply into
 * ArticleDetailsResult with Gson. It calls getDetails on code "0", reLogin on "888", and fail with
 * the server's msg otherwise. Every view call therefore runs on the handler's thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.ArticleDetailsResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.ArticleDetailsView;

import java.util.HashMap;
import java.util.Map;

public class ArticleDetailsPresenter {
    /**
     * The only target of every callback, set once by the constructor.
     */
    private ArticleDetailsView travelArticleView;
    private ArticleDetailsResult articleDetailsResult;

    public ArticleDetailsPresenter(ArticleDetailsView travelArticleView) {
        this.travelArticleView = travelArticleView;
    }

    /**
     * 获取文章详情
     */
    public void getDetails(String id) {
        try {
            Map<String, String> map = new HashMap<>();
            // The id is the only parameter sent, under the key ta_id.
            map.put("ta_id", id);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/tour/articleInfo", json, "",
                    new DataBackInterFace() {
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
                        public void onFailure(String message) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + message);
                            // Failure is signalled with an empty what=2 message rather than a
                            // posted Runnable. The handler turns that message into fail("网络异常").
                            handler.sendEmptyMessage(2);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the presenter, so the view is only touched
     * on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    // A null reply or one without a code field makes the code check below throw,
                    // and the catch turns that into fail("数据异常").
                    articleDetailsResult = new Gson().fromJson(json, ArticleDetailsResult.class);
                    if (articleDetailsResult.code.equals("0")) {
                        // On success the whole parsed result is handed over, not just selected
                        // fields.
                        travelArticleView.getDetails(articleDetailsResult);
                    } else if (articleDetailsResult.code.equals("888")) {
                        travelArticleView.reLogin();
                    } else {
                        travelArticleView.fail(articleDetailsResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    travelArticleView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                travelArticleView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };


}
