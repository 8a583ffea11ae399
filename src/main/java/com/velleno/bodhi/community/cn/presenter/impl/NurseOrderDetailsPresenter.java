/*
 * Sends requests about one ride or nurse order and turns each reply into a call on the view. Each
 * public request method builds a small map and turns it into a JSON body with
 * NetworkManager.mapToJson. It then posts that body with the caller's token, and its callback
 * forwards the raw reply into the shared handler. A success is tagged with a what value from 1 to
 * 5, and a failure is sent as what 0. The handler parses each reply with Gson, keeps it in the
 * matching field, and picks a view callback from the reply's code: "0" for the success method,
 * "888" for reLogin, anything else for fail.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.NurseDetailsResult;
import com.velleno.bodhi.community.cn.entity.NurseOrderCommentResult;
import com.velleno.bodhi.community.cn.entity.RiderDetailsResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the view it reports to and the last parsed reply of each kind. currencyResult is written
 * both by the finish reply (what 3) and by the pick reply (what 5), so it holds whichever of the
 * two arrived last.
 */
public class NurseOrderDetailsPresenter {
    private NurseOrderDetailsView nurseOrderDetailsView;
    private RiderDetailsResult riderDetailsResult;
    private CurrencyResult currencyResult;
    private NurseDetailsResult nurseDetailsResult;
    private NurseOrderCommentResult nurseOrderCommentResult;
    /**
     * The view is stored as given. It is only called from handleMessage, so every result reaches
     * it through the handler.
     */
    public NurseOrderDetailsPresenter(NurseOrderDetailsView nurseOrderDetailsView){
        this.nurseOrderDetailsView=nurseOrderDetailsView;
    }

    /**
     * Callbacks the handler calls with parsed results. fail receives the server msg, the fixed
     * text "数据异常" when handling throws, or "网络异常" when a request fails.
     */
    public interface NurseOrderDetailsView extends BaseView {
        void getRiderDetails(RiderDetailsResult riderDetailsResult);
        void getNurseDetails(NurseDetailsResult nurseDetailsResult);
        /**
         * Receives the parsed reply of overOrder when its code is "0".
         */
        void overOrder(CurrencyResult currencyResult);
        void getComment(NurseOrderCommentResult nurseOrderCommentResult);
        void fail(String msg);
        /**
         * Receives the parsed reply of getSomething when its code is "0".
         */
        void getSomething(CurrencyResult currencyResult);
    }

    /**
     * Fetches ride details by or_id. The reply is handled as what 1.
     */
    public void getRiderDetails(String or_id,String token){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("or_id",or_id);
            String json = NetworkManager.getinstance().mapToJson(map);
            // The reply comes back through the DataBackInterFace callback, not as a return value
            // of postDataFromServe.
            NetworkManager.getinstance().postDataFromServe("https://api.community.example/order/ride/detail", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    // The raw reply is handed to the handler instead of being parsed here, so
                    // parsing and the view call run on the handler's thread.
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    handler.sendMessage(message);

                    return null;
                }

                // A failure reaches the view as fail through what 0, as for every request in this
                // class.
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(0);

                }
            });
        } catch (Exception e){
            // An exception while building or posting the request is only printed, and the view
            // gets no fail call in that case.
            e.printStackTrace();
        }
    }
    /**
     * Nurse order details send on_id, while the ride calls use or_id. The reply is
     * handled as what 2.
     */
    public void getNurseDetails(String on_id,String token){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("on_id",on_id);
            String json = NetworkManager.getinstance().mapToJson(map);
            // Same pattern as getRiderDetails, but the reply is parsed as NurseDetailsResult and
            // reaches the view through getNurseDetails.
            NetworkManager.getinstance().postDataFromServe("https://api.community.example/order/nurse/detail", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 2;

                    handler.sendMessage(message);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(0);

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finishes a ride order, sending or_id and the confirmation code. The reply is handled as what
     * 3.
     */
    public void overOrder(String or_id,String code,String token){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("or_id",or_id);
            map.put("code",code);
            // The body carries both or_id and code. On code "0" the reply is parsed as
            // CurrencyResult and passed to overOrder.
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.community.example/order/ride/finish", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 3;

                    handler.sendMessage(message);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(0);

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the evaluation of a nurse order by on_id from the nurse evaluate detail endpoint.
     * The reply is handled as what 4 and, on code "0", reaches the view as getComment with a
     * NurseOrderCommentResult.
     */
    public void getComment(String on_id,String token){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("on_id",on_id);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.community.example/order/nurse/evaluate/detail", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 4;

                    handler.sendMessage(message);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(0);

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts or_id to the ride pick endpoint. The reply is handled as what 5 and, on code "0",
     * reaches the view as getSomething with a CurrencyResult.
     */
    public void getSomething(String or_id,String token){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("or_id",or_id);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.community.example/order/ride/pick", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 5;

                    handler.sendMessage(message);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(0);

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created with no Looper argument, the Handler binds to the Looper of the thread that
     * constructs the presenter. That thread must have a Looper, and every view callback runs on
     * it. The what values map as follows: 0 is failure, 1 ride details, 2 nurse details, 3 finish,
     * 4 comment, 5 pick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                // A request that failed on the network.
                nurseOrderDetailsView.fail("网络异常");
            } else if (msg.what == 1){
                try {
                    // The cast holds because every success callback puts the reply string in obj.
                    String json = (String) msg.obj;
                    riderDetailsResult = new Gson().fromJson(json, RiderDetailsResult.class);
                    // A reply Gson cannot parse, or one that parses to null or has no code, throws
                    // here and ends in the catch below. For example, {"code":"888"} calls reLogin,
                    // and {"code":"5","msg":"x"} calls fail("x").
                    if (riderDetailsResult.code.equals("0")){
                        nurseOrderDetailsView.getRiderDetails(riderDetailsResult);
                    } else if (riderDetailsResult.code.equals("888")) {
                        nurseOrderDetailsView.reLogin();
                    } else {
                        nurseOrderDetailsView.fail(riderDetailsResult.msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    nurseOrderDetailsView.fail("数据异常");
                }
            } else if (msg.what == 2){
                try {
                    String json = (String) msg.obj;
                    nurseDetailsResult = new Gson().fromJson(json, NurseDetailsResult.class);
                    if (nurseDetailsResult.code.equals("0")){
                        nurseOrderDetailsView.getNurseDetails(nurseDetailsResult);
                    } else if (nurseDetailsResult.code.equals("888")) {
                        nurseOrderDetailsView.reLogin();

                    } else {
                        nurseOrderDetailsView.fail(nurseDetailsResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nurseOrderDetailsView.fail("数据异常");
                }
            } else if (msg.what == 3){
                try {
                    String json = (String) msg.obj;
                    // Overwrites the same field the pick reply uses. Code that reads
                    // currencyResult later sees whichever of the finish or pick replies came last.
                    currencyResult = new Gson().fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")){
                        nurseOrderDetailsView.overOrder(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        nurseOrderDetailsView.reLogin();

                    } else {
                        nurseOrderDetailsView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nurseOrderDetailsView.fail("数据异常");
                }
            }else if (msg.what == 4){
                try {
                    String json = (String) msg.obj;
                    // Parsed into its own field, so the comment reply never overwrites the ride or
                    // nurse details.
                    nurseOrderCommentResult = new Gson().fromJson(json, NurseOrderCommentResult.class);
                    if (nurseOrderCommentResult.code.equals("0")){
                        nurseOrderDetailsView.getComment(nurseOrderCommentResult);
                    } else if (nurseOrderCommentResult.code.equals("888")) {
                        nurseOrderDetailsView.reLogin();

                    } else {
                        nurseOrderDetailsView.fail(nurseOrderCommentResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (msg.what == 5){
                try {
                    String json = (String) msg.obj;
                    // Shares currencyResult with what 3, and the same three code cases apply.
                    currencyResult = new Gson().fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")){
                        nurseOrderDetailsView.getSomething(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        nurseOrderDetailsView.reLogin();

                    } else {
                        nurseOrderDetailsView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Any what value outside 0 to 5 reaches here without touching the view.
            super.handleMessage(msg);
        }
    };
}
