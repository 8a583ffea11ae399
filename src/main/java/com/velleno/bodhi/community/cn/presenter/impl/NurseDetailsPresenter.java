/*
 * Loads the details of a rider or nurse order, or takes such an order, and passes each server
 * reply back to a view. Each of the four request methods posts one id with the caller's token
 * through NetworkManager. Its callback forwards the raw reply in a Message tagged with that
 * method's own what code. The shared handler, bound to the Looper of the thread that built the
 * presenter, parses the reply with Gson, stores it in a field and calls one view method, reLogin
 * or fail. A network failure of any request arrives as code 0 with no payload.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.NurseDetailsResult;
import com.velleno.bodhi.community.cn.entity.RiderDetailsResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class NurseDetailsPresenter {
    private NurseDetailsView nurseDetailsView;
    /**
     * These hold the latest parsed reply of each type. currencyResult is shared by codes 3 and 4,
     * so whichever of those replies is handled last is the one kept.
     */
    private NurseDetailsResult nurseDetailsResult;
    private RiderDetailsResult riderDetailsResult;
    private CurrencyResult currencyResult;

    public NurseDetailsPresenter(NurseDetailsView nurseDetailsView) {
        this.nurseDetailsView = nurseDetailsView;
    }

    /**
     * The two order methods receive the take-order replies as plain CurrencyResult objects, while
     * the two details methods receive fully parsed detail results.
     */
    public interface NurseDetailsView extends BaseView {
        void getNurseOrder(CurrencyResult currencyResult);

        void getRiderOrder(CurrencyResult currencyResult);

        void getNurseDetails(NurseDetailsResult nurseDetailsResult);

        void getRiderDetails(RiderDetailsResult riderDetailsResult);

        void fail(String msg);
    }

    /**
     * Messages queue on this handler's Looper and are handled one at a time in arrival order, so
     * the shared result fields are never written by two branches at once.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 is a failed request, 1 is rider details, 2 is nurse details, 3 takes a rider
            // order, 4 takes a nurse order. "0" is success, "888" asks the view to log in again,
            // and other codes pass the server's msg to fail.
            if (msg.what == 0) {
                // A request that failed on the network.
                nurseDetailsView.fail("网络异常");
            } else if (msg.what == 1) {
                try {
                    // The cast relies on each onSuccess below putting the reply string in obj. A
                    // failing cast falls into the catch.
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // A null or empty reply makes Gson return null, so reading code throws and the
                    // catch reports the data-error message instead.
                    riderDetailsResult = gson.fromJson(json, RiderDetailsResult.class);
                    if (riderDetailsResult.code.equals("0")) {
                        nurseDetailsView.getRiderDetails(riderDetailsResult);
                    } else if (riderDetailsResult.code.equals("888")) {
                        nurseDetailsView.reLogin();
                    } else {
                        nurseDetailsView.fail(riderDetailsResult.msg);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by the view callback are caught here too, and they are
                    // reported as a data error.
                    e.printStackTrace();
                    nurseDetailsView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    nurseDetailsResult = gson.fromJson(json, NurseDetailsResult.class);
                    if (nurseDetailsResult.code.equals("0")) {
                        nurseDetailsView.getNurseDetails(nurseDetailsResult);
                    } else if (nurseDetailsResult.code.equals("888")) {
                        nurseDetailsView.reLogin();
                    } else {
                        nurseDetailsView.fail(nurseDetailsResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nurseDetailsView.fail("数据异常");
                }
            } else if (msg.what == 3) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // Rider and nurse take replies parse into the same CurrencyResult type. Only
                    // the view method that is called differs.
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        nurseDetailsView.getRiderOrder(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        nurseDetailsView.reLogin();
                    } else {
                        nurseDetailsView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nurseDetailsView.fail("数据异常");
                }
            } else if (msg.what == 4) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        nurseDetailsView.getNurseOrder(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        nurseDetailsView.reLogin();
                    } else {
                        nurseDetailsView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nurseDetailsView.fail("数据异常");
                }
            }
            // Runs after the matching branch. A message with an unknown what gets only this base
            // handling.
            super.handleMessage(msg);
        }
    };


    /**
     * Sends or_id as the only body key. The reply comes back under code 1 and ends in
     * getRiderDetails.
     */
    public void getRiderDetails(final String or_id, String token) {
        try {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("or_id", or_id);
            String json = NetworkManager.getinstance().mapToJson(parameter);
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/ride/detail", json, token, new DataBackInterFace() {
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
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // The failure text is only logged, so the view sees just the generic network
                    // message.
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            // A failure while building or posting the request is only printed, and the view is not
            // notified.
            e.printStackTrace();
        }
    }

    /**
     * Nurse orders are keyed by on_id and rider orders by or_id. This reply comes back under code
     * 2.
     */
    public void getNurseDetails(final String on_id, String token) {
        try {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("on_id", on_id);
            String json = NetworkManager.getinstance().mapToJson(parameter);
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/nurse/detail", json, token, new DataBackInterFace() {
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
     * Takes the rider order named by or_id. The reply comes back under code 3 and reaches
     * getRiderOrder as a CurrencyResult.
     */
    public void getRiderOrder(final String or_id, String token) {
        try {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("or_id", or_id);
            String json = NetworkManager.getinstance().mapToJson(parameter);
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/ride/take", json, token, new DataBackInterFace() {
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
     * Nurse counterpart of getRiderOrder: it sends on_id and its reply comes back under code 4.
     */
    public void getNurseOrder(final String on_id, String token) {
        try {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("on_id", on_id);
            String json = NetworkManager.getinstance().mapToJson(parameter);
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/nurse/take", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 4;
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
            // As in the other request methods, the view gets no callback when this catch runs.
            e.printStackTrace();
        }
    }
}
