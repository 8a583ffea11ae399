/*
 * Loads the home screen's data: a banner set, a notice list, a page of goods, an unread-message
 * count, a second banner set and a page of course videos. Each method posts a JSON body through
 * the NetworkManager singleton and returns at once. Each success callback wraps the raw response
 * string in a Message whose what code names the request and sends it to the shared handler. The
 * handler parses the string with Gson on its own thread, stores the result in the matching field
 * and calls the HomeView. Requests are independent and may complete in any order.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HomeListResult;
import com.velleno.bodhi.community.cn.entity.HomeNoticeResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.HomeView;

import java.util.HashMap;
import java.util.Map;

public class HomePresenter {
    private HomeView homeView;
    /**
     * Each result field holds the last response parsed for its request and is replaced by the next
     * one. They are written only from the handler, so reads on the handler's thread see consistent
     * values.
     */
    private LunboResult lunboResult;
    private HomeNoticeResult homeNoticeResult;
    private HomeListResult homeListResult;
    private CurrencyResult currencyResult;
    private LunboResult noticeBannerResult;
    private VideoListResult videoListResult;

    public HomePresenter(HomeView homeView) {
        this.homeView = homeView;
    }

    /**
     * Returns null until the first banner response has been parsed. After that it returns the
     * latest parsed response whatever its code, because the field is assigned before the code is
     * checked.
     */
    public LunboResult getLunboResult() {
        return lunboResult;
    }

    //轮播图
    public void getLunbo() {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            // bp_id picks the banner set. getNoticeBanner posts to the same endpoint with "12" and
            // uses what code 5, so the two results land in different fields and never overwrite
            // each other.
            bodyParams.put("bp_id", "11");
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            // The third argument is the token slot that getUnreadMessage fills with the caller's
            // token. Here it is fixed, so this request never carries one.
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/banner", json, "", new DataBackInterFace() {
                @Override
                public void onFailure(final String json) {
                    // A failure here is only logged and the view is not told. Of the home
                    // requests, only getGoodsList passes a failure on to the view.
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);

                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    // The response is passed on as a Message instead of being parsed here. This
                    // keeps the Gson work and every HomeView call on the handler's thread,
                    // whatever thread this callback runs on.
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    handler.sendMessage(message);
                    return null;
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the body or starting the request are printed and
            // swallowed, so the caller gets no sign that the request was never sent.
            e.printStackTrace();
        }
    }

    //公告
    public void getNotice() {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            // ac_id is fixed, so every call asks for the same article list.
            bodyParams.put("ac_id", "1");
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/article", json, "", new DataBackInterFace() {
                @Override
                public void onFailure(final String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);

                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "注返回数据 json=" + json);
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

    //商品列表
    public void getGoodsList(String isIndex, String page) {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            // isIndex and page are sent exactly as given. For example, getGoodsList("1", "3")
            // sends is_index "1", goods_name "", page "3" and limit "10", so the name filter is
            // always empty and each page holds up to ten items.
            bodyParams.put("is_index", isIndex);
            bodyParams.put("goods_name", "");
            bodyParams.put("page", page);
            bodyParams.put("limit", "10");
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/shop/goods/index", json, "", new DataBackInterFace() {
                @Override
                public void onFailure(final String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // The empty message with what code 0 makes the handler call fail with the
                    // network-error text.
                    handler.sendEmptyMessage(0);
                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 3;
                    handler.sendMessage(message);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //未读消息数量
    public void getUnreadMessage(final String token) {
        try {
            // The body is an empty map, so the token in the third argument is all that identifies
            // whose unread count is wanted.
            HashMap<String, Object> bodyParams = new HashMap<>();
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/user/message/count", json, token, new DataBackInterFace() {
                @Override
                public void onFailure(final String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 4;
                    handler.sendMessage(message);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //公告轮播 (bp_id 12)
    public void getNoticeBanner() {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            // This uses the same endpoint as getLunbo but a different bp_id. The response goes
            // through what code 5 into noticeBannerResult and getNoticeBanner, not into the lunbo
            // fields.
            bodyParams.put("bp_id", "12");
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/banner", json, "", new DataBackInterFace() {
                @Override
                public void onFailure(final String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);

                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "注返回数据1 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 5;
                    handler.sendMessage(message);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //课程视频列表
    public void getVideoList(int page) {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            bodyParams.put("cc_id", "0");
            bodyParams.put("is_hot", "0");
            bodyParams.put("is_fine", "0");
            bodyParams.put("title", "");
            // The int page becomes a string by concatenation, so getVideoList(2) sends "page":"2".
            // The other filters are fixed at "0" or empty, and limit is fixed at "10".
            bodyParams.put("page", "" + page);
            bodyParams.put("limit", "10");
            String json = NetworkManager.getinstance().mapToJson(bodyParams);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/course/list", json, "", new DataBackInterFace() {
                @Override
                public void onFailure(final String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);

                }

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 6;
                    handler.sendMessage(message);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Handler made with the no-argument constructor binds to the Looper of the thread that
     * creates the presenter. HomePresenter must therefore be constructed on a thread with a
     * Looper, normally the main thread, and every HomeView call runs there. As a field initialiser
     * it exists before any request method can use it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    lunboResult = gson.fromJson(strResult, LunboResult.class);
                    // The checks run in order: "0" goes to lunbo, "888" goes to reLogin, and any
                    // other code shows the server's msg. If the parsed object or its code is null,
                    // equals throws and the catch reports a data error.
                    if (lunboResult.code.equals("0")) {
                        homeView.lunbo(lunboResult);
                    } else if (lunboResult.code.equals("888")) {
                        homeView.reLogin();
                    } else {
                        homeView.fail(lunboResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    homeView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    homeNoticeResult = gson.fromJson(strResult, HomeNoticeResult.class);
                    if (homeNoticeResult.code.equals("0")) {
                        homeView.getNotice(homeNoticeResult);
                    } else if (homeNoticeResult.code.equals("888")) {
                        homeView.reLogin();
                    } else {
                        homeView.fail(homeNoticeResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 3) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    homeListResult = gson.fromJson(strResult, HomeListResult.class);
                    // The same three-way routing applies to the goods page. Each page arrives as a
                    // separate goodsList call, so the view decides whether to append it or replace
                    // what it has.
                    if (homeListResult.code.equals("0")) {
                        homeView.goodsList(homeListResult);
                    } else if (homeListResult.code.equals("888")) {
                        homeView.reLogin();
                    } else {
                        homeView.fail(homeListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    homeView.fail("数据异常");
                }
            } else if (msg.what == 4) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(strResult, CurrencyResult.class);
                    // Only a "0" response reaches the view. Any other code, including "888", leads
                    // to neither reLogin nor fail.
                    if (currencyResult.code.equals("0")) {
                        homeView.getUnreadMessage(currencyResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    homeView.fail("数据异常");
                }
            } else if (msg.what == 5) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    noticeBannerResult = gson.fromJson(strResult, LunboResult.class);
                    // As with the unread count, only a "0" response reaches the view. Other codes
                    // produce no callback.
                    if (noticeBannerResult.code.equals("0")) {
                        homeView.getNoticeBanner(noticeBannerResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    homeView.fail("数据异常");
                }
            } else if (msg.what == 6) {
                try {
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    videoListResult = gson.fromJson(strResult, VideoListResult.class);
                    if (videoListResult.code.equals("0")) {
                        homeView.getVideoList(videoListResult);
                    } else if (videoListResult.code.equals("888")) {
                        homeView.reLogin();
                    } else {
                        homeView.fail(videoListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    homeView.fail("数据异常");
                }
            } else if (msg.what == 0) {
                homeView.fail("网络异常");
            }
            // This chains to the base Handler, whose default handleMessage does nothing.
            super.handleMessage(msg);
        }
    };
}
