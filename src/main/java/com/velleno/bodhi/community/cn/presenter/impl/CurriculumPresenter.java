/*
 * Loads the user's collected courses and purchased courses one page at a time, and cancels
 * collections, reporting results to a CurriculumView. Each request method posts a JSON body with
 * the token. On success it hands the raw JSON to the shared handler under a what code: 1 for
 * collections, 2 for cancel, 3 for purchases. Every network failure posts an empty message with
 * what 0. The handler parses each body with Gson and routes it by code: "0" to the matching view
 * method, "888" to reLogin, and other codes to fail with the server's msg.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CollectResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.CurriculumView;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程  收藏
 */

public class CurriculumPresenter {
    /**
     * Set only by the constructor and used by the handler for every outcome, including network
     * failures.
     */
    private CurriculumView curriculumView;
    /**
     * Hold the latest parsed response of each kind. Collections and purchases both parse as
     * CollectResult but stay in separate fields, so one reply never overwrites the other.
     */
    private CollectResult collectResult;
    private CurrencyResult currencyResult;
    private CollectResult buyResult;

    public CurriculumPresenter(CurriculumView curriculumView) {
        this.curriculumView = curriculumView;
    }

    /**
     * Because it is created without a Looper argument, the handler takes the creating thread's
     * Looper, and all view calls happen on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    // The code is compared with equals, so a body without code throws
                    // NullPointerException; that is caught below and reported as 数据异常.
                    collectResult = new Gson().fromJson(json, CollectResult.class);
                    if (collectResult.code.equals("0")) {
                        curriculumView.getCollect(collectResult);
                    } else if (collectResult.code.equals("888")) {
                        curriculumView.reLogin();
                    } else {
                        curriculumView.fail(collectResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    curriculumView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                try {
                    String json = (String) msg.obj;
                    currencyResult = new Gson().fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        curriculumView.cancelCollect(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        curriculumView.reLogin();
                    } else {
                        curriculumView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    curriculumView.fail("数据异常");
                }
            }
            else if(msg.what ==3){
                try {
                    String json = (String) msg.obj;
                    buyResult = new Gson().fromJson(json, CollectResult.class);
                    if (buyResult.code.equals("0")) {
                        curriculumView.getBuy(buyResult);
                    } else if (buyResult.code.equals("888")) {
                        curriculumView.reLogin();
                    } else {
                        curriculumView.fail(buyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    curriculumView.fail("数据异常");
                }
            } else if (msg.what == 0) {
                curriculumView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };


    /**
     * The page number becomes a string, so getCollect(token, 2) sends page "2" and limit "10". The
     * page size is fixed at ten.
     */
    public void getCollect(String token, int page) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("page", page + "");
            map.put("limit", "10");
            String data = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/course/collect/mine", data, token, new DataBackInterFace() {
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
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                    // An empty message carries no JSON, so branch 0 never reads msg.obj.
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same body as getCollect, but the request goes to the purchased-courses endpoint, and the
     * reply is tagged what 3 so the handler calls getBuy.
     */
    public void getBuy(String token, int page) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("page", page + "");
            map.put("limit", "10");
            String data = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/course/mine", data, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 3;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ids string is sent as c_ids exactly as given; any joining of several ids is up to the
     * caller. The reply is handled as what 2.
     */
    public void cancelCollect(String token, String ids) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("c_ids", ids);
            String data = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/course/collect/cancel", data, token, new DataBackInterFace() {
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
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
