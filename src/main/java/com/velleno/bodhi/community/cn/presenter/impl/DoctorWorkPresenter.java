/*
 * Loads three paged task lists and changes a goods item's status, reporting results to a
 * DoctorWorkView. Each request method builds a parameter map, converts it to JSON with
 * NetworkManager, and posts it with the token. On success it posts the raw JSON to the handler
 * tagged 1 for goods, 2 for rider tasks, 3 for nurse tasks, or 5 for the status change. Any
 * network failure posts what 0. The handler parses each body with Gson into the matching result
 * type and dispatches by code: "0" to the view method named like the request, "888" to reLogin,
 * others to fail.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HomeListResult;
import com.velleno.bodhi.community.cn.entity.NurseListResult;
import com.velleno.bodhi.community.cn.entity.RiderListResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * 医护配送接单
 */

public class DoctorWorkPresenter {
    /**
     * Set only by the constructor; every handler branch calls it with no null check.
     */
    private DoctorWorkView doctorWorkView;
    /**
     * Holds the goods page parsed as HomeListResult; it is replaced by each what 1 message.
     */
    private HomeListResult goodsListResult;
    /**
     * Each field keeps only the latest response of its kind and is read only inside the handler.
     */
    private CurrencyResult currencyResult;
    private RiderListResult riderListResult;
    private NurseListResult nurseListResult;

    public DoctorWorkPresenter(DoctorWorkView doctorWorkView) {
        this.doctorWorkView = doctorWorkView;
    }

    /**
     * Bound to the Looper of the thread that constructs the presenter, because no Looper is
     * passed, so view methods always run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A request that failed on the network.
                doctorWorkView.fail("网络异常");
            } else if (msg.what == 1) {
                // The cast, the parse and code.equals all sit in the try, so a missing body,
                // malformed JSON or a null code all become 数据异常 and never escape the handler.
                try {
                    String json = (String) msg.obj;
                    goodsListResult = new Gson().fromJson(json, HomeListResult.class);
                    if (goodsListResult.code.equals("0")) {
                        doctorWorkView.getGoodsList(goodsListResult);
                    } else if (goodsListResult.code.equals("888")) {
                        doctorWorkView.reLogin();
                    } else {
                        doctorWorkView.fail(goodsListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doctorWorkView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                // Rider tasks arrive as what 2 from getRiderList and are parsed as
                // RiderListResult.
                try {
                    String json = (String) msg.obj;
                    riderListResult = new Gson().fromJson(json, RiderListResult.class);
                    if (riderListResult.code.equals("0")) {
                        doctorWorkView.getRiderList(riderListResult);
                    } else if (riderListResult.code.equals("888")) {
                        doctorWorkView.reLogin();
                    } else {
                        doctorWorkView.fail(riderListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doctorWorkView.fail("数据异常");
                }
            } else if (msg.what == 3) {
                try {
                    String json = (String) msg.obj;
                    nurseListResult = new Gson().fromJson(json, NurseListResult.class);
                    if (nurseListResult.code.equals("0")) {
                        doctorWorkView.getNurseList(nurseListResult);
                    } else if (nurseListResult.code.equals("888")) {
                        doctorWorkView.reLogin();
                    } else {
                        doctorWorkView.fail(nurseListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doctorWorkView.fail("数据异常");
                }
            } else if (msg.what == 4) {
                try {
                    String json = (String) msg.obj;
                    nurseListResult = new Gson().fromJson(json, NurseListResult.class);
                    if (nurseListResult.code.equals("0")) {
                        doctorWorkView.getNurseList(nurseListResult);
                    } else if (nurseListResult.code.equals("888")) {
                        doctorWorkView.reLogin();
                    } else {
                        doctorWorkView.fail(nurseListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doctorWorkView.fail("数据异常");
                }
            } else if (msg.what == 5) {
                try {
                    String json = (String) msg.obj;
                    currencyResult = new Gson().fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        doctorWorkView.setGoodsList(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        doctorWorkView.reLogin();
                    } else {
                        doctorWorkView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doctorWorkView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Although page is already a String, page + "" is kept; a null page therefore goes out as the
     * text "null". The limit is fixed at "10".
     */
    public void getGoodsList(String page, String token) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("page", page + "");
            map.put("limit", "10");
            String data = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/shop/goods/mine", data, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    // Raw bodies are logged before parsing, so malformed replies can still be seen
                    // in the log.
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    // Handing the JSON to the handler moves parsing and view calls off the
                    // callback's thread.
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    // Failures only post what 0; the result string is logged but never passed to
                    // the view.
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same paging body as getGoodsList, sent to the rider-task endpoint; the reply is tagged what
     * 2.
     */
    public void getRiderList(String page, String token) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("page", page + "");
            map.put("limit", "10");
            String data = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/ride/task", data, token, new DataBackInterFace() {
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

    /**
     * Same paging body, sent to the nurse-task endpoint; the reply is tagged what 3 and ends in
     * the view's getNurseList.
     */
    public void getNurseList(String page, String token) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("page", page + "");
            map.put("limit", "10");
            String data = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/nurse/task", data, token, new DataBackInterFace() {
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
     * Sends sg_id and status as given, with no local check of either value. The reply is tagged
     * what 5, so the view hears back through setGoodsList, or through fail or reLogin.
     */
    public void setGoodsList(String sg_id, String status, String token) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("sg_id", sg_id);
            map.put("status", status);
            String data = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/shop/goods/status", data, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 5;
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
     * The view contract. reLogin, used for code "888", comes from BaseView, and each method here
     * is reached only from the handler.
     */
    public interface DoctorWorkView extends BaseView {

        /**
         * Receives the goods page once its code is "0".
         */
        void getGoodsList(HomeListResult goodsListResult);

        void setGoodsList(CurrencyResult currencyResult);

        void getRiderList(RiderListResult riderListResult);

        void getNurseList(NurseListResult nurseListResult);

        /**
         * Receives the server's msg for other codes, 数据异常 for unparseable replies, or 网络异常 for
         * network failures.
         */
        void fail(String data);
    }
}
