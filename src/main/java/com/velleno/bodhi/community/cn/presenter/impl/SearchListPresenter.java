/*
 * Runs four searches, for travel, courses, articles and goods. Each one posts a paged JSON query
 * with a fixed page size of 10 to its own endpoint, without authorization. Every successful reply
 * goes as a raw string to a shared Handler, tagged 1 to 4 by search kind. The Handler parses it
 * with Gson into that kind's result type and calls the matching SearchListView method on code 0,
 * reLogin on 888, and fail otherwise. Any network failure sends the empty message 5, which only
 * reports a network error and does not say which search failed. Parsed results stay in fields
 * until the same search returns again.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.HomeListResult;
import com.velleno.bodhi.community.cn.entity.TravelListResult;
import com.velleno.bodhi.community.cn.entity.TravelRecommendResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class SearchListPresenter {
    private SearchListView searchListView;
    /**
     * Each of these four fields holds the last reply of one search kind. Replies are handled one
     * at a time on the Handler thread, so each field is written only by its own branch.
     */
    private TravelListResult travelListResult;
    private HomeListResult homeListResult;
    private VideoListResult videoListResult;
    private TravelRecommendResult travelRecommendResult;
    public SearchListPresenter(SearchListView searchListView) {
        this.searchListView = searchListView;
    }

    /**
     * Bound at construction to the creating thread's Looper, so the presenter must be built on a
     * thread with one. All four searches share this Handler, and their replies are handled in
     * arrival order, not request order.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Branches 1 to 4 repeat the same parse-and-route steps and differ only in result type
            // and view method: 1 is travel, 2 courses, 3 articles and 4 goods.
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    travelListResult = gson.fromJson(json, TravelListResult.class);
                    // A null body makes fromJson return null, and malformed JSON makes it throw.
                    // Either case ends in the catch with the data-error message.
                    if (travelListResult.code.equals("0")) {
                        searchListView.getTravelList(travelListResult);
                    } else if(travelListResult.code.equals("888")){
                        searchListView.reLogin();
                    } else {
                        searchListView.fail(travelListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    searchListView.fail("数据异常");
                }
            } else if(msg.what == 2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    videoListResult = gson.fromJson(json, VideoListResult.class);
                    if (videoListResult.code.equals("0")) {
                        searchListView.getVideoList(videoListResult);
                    } else if(videoListResult.code.equals("888")){
                        searchListView.reLogin();
                    } else {
                        searchListView.fail(videoListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    searchListView.fail("数据异常");
                }
            } else if(msg.what == 3){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    travelRecommendResult = gson.fromJson(json, TravelRecommendResult.class);
                    if (travelRecommendResult.code.equals("0")) {
                        searchListView.getArticleList(travelRecommendResult);
                    } else if(travelRecommendResult.code.equals("888")){
                        searchListView.reLogin();
                    } else {
                        searchListView.fail(travelRecommendResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    searchListView.fail("数据异常");
                }
            } else if(msg.what == 4){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    homeListResult = gson.fromJson(json, HomeListResult.class);
                    if (homeListResult.code.equals("0")) {
                        searchListView.getGoodList(homeListResult);
                    } else if(homeListResult.code.equals("888")){
                        searchListView.reLogin();
                    } else {
                        searchListView.fail(homeListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    searchListView.fail("数据异常");
                }
            } else if(msg.what == 5){
                // Message 5 carries no object; every onFailure below sends it, whichever search
                // failed.
                searchListView.fail("网络异常");
            }
            // Called after every branch, including unmatched what values.
            super.handleMessage(msg);
        }
    };
    // 旅游搜索
    public void getTravelList(String keyWord, String tcId, String page){
        // Catches only exceptions raised while building or dispatching the request. They are
        // printed and the view is not told; later network errors arrive through onFailure.
        try {
            Map<String, String> map = new HashMap<String, String>();

            // Keyword, category id and page are sent as given. Nothing is checked, so a null
            // argument is placed in the map as a null value and handed to mapToJson.
            map.put("title", keyWord);
            map.put("tc_id", tcId);
            map.put("page", page);
            // Page size is fixed at 10 for every search in this class, so the caller's page number
            // steps through results ten at a time: page 3 asks for the 21st to 30th items.
            map.put("limit", "10");

            String json = NetworkManager.getinstance().mapToJson(map);

            // Searches pass no authorization value; only the JSON body describes the query.
            NetworkManager.getinstance().postDataFromServe("https://service.example/tour", json,"", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);

                    Message msg = new Message();
                    msg.obj = json;
                    // what 1 sends the reply to the travel branch, which parses TravelListResult.
                    msg.what = 1;
                    handler.sendMessage(msg);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // Only the numeric message is sent, so the failure body appears in the log
                    // alone and never reaches the view.
                    handler.sendEmptyMessage(5);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // 课程搜索
    public void getVideoList(String keyWord, String ccId, String page){
        try {
            Map<String, String> map = new HashMap<String, String>();

            map.put("title", keyWord);
            map.put("cc_id", ccId);
            // Course searches always send is_hot 0 and is_fine 1; only title, category id and page
            // come from the caller.
            map.put("is_hot", "0");
            map.put("is_fine", "1");
            map.put("page", page);
            map.put("limit", "10");

            String json = NetworkManager.getinstance().mapToJson(map);

            NetworkManager.getinstance().postDataFromServe("https://service.example/course/list", json,"", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);

                    Message msg = new Message();
                    msg.obj = json;
                    // what 2 sends the reply to the course branch, which parses VideoListResult.
                    msg.what = 2;
                    handler.sendMessage(msg);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(5);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // 文章搜索
    public void getArticleList(String keyWard, String page){
        try {
            Map<String, String> map = new HashMap<String, String>();

            // Articles are searched by title and page only, with no category field.
            map.put("title", keyWard);
            map.put("page", page);
            map.put("limit", "10");

            String json = NetworkManager.getinstance().mapToJson(map);

            NetworkManager.getinstance().postDataFromServe("https://service.example/tour/articleLi", json,"", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);

                    Message msg = new Message();
                    msg.obj = json;
                    // what 3 sends the reply to the article branch, which parses
                    // TravelRecommendResult and calls getArticleList.
                    msg.what = 3;
                    handler.sendMessage(msg);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(5);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // 商品搜索
    public void getGoodList(String isIndex, String goodsName, String page){
        try {
            Map<String, String> map = new HashMap<String, String>();

            // isIndex is forwarded unchanged as is_index, and the keyword goes out as goods_name
            // rather than title.
            map.put("is_index", isIndex);
            map.put("goods_name", goodsName);
            map.put("page", page);
            map.put("limit", "10");

            String json = NetworkManager.getinstance().mapToJson(map);

            NetworkManager.getinstance().postDataFromServe("https://service.example/shop/goods/index", json,"", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);

                    Message msg = new Message();
                    msg.obj = json;
                    // what 4 sends the reply to the goods branch, which parses HomeListResult and
                    // calls getGoodList.
                    msg.what = 4;
                    handler.sendMessage(msg);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(5);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Methods the Handler calls on its own thread, one per search kind, plus fail for server, data
     * and network errors; reLogin comes from BaseView.
     */
    public interface SearchListView extends BaseView {
        void getTravelList(TravelListResult travelListResult);
        void getGoodList(HomeListResult homeListResult);
        void getVideoList(VideoListResult videoListResult);
        void getArticleList(TravelRecommendResult travelRecommendResult);
        void fail(String fail);
    }
}
