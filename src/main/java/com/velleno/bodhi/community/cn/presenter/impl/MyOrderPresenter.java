/*
 * Fetches paged order lists and changes a goods item's status on behalf of a view. Each public
 * request method builds a string parameter map, turns it into JSON through NetworkManager, and
 * posts it with the caller's token. The network callback never touches the view directly. It wraps
 * the raw reply in a Message whose what code names the request and sends it to the shared handler.
 * The handler parses the reply with Gson into the matching result type, keeps it in a field, and
 * routes it to one view callback, reLogin or fail. The presenter must be created on a thread that
 * has a Looper, because the handler binds to it.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.GoodsOrderResult;
import com.velleno.bodhi.community.cn.entity.NurseListResult;
import com.velleno.bodhi.community.cn.entity.RiderOrderResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class MyOrderPresenter {
    /**
     * Receives every outcome. It is set once in the constructor and read by the handler for every
     * message, so a null view makes every branch fail inside its catch or, for code 0, throw.
     */
    private MyOrderView myOrderView;
    /**
     * These hold the last parsed reply of each kind and are overwritten by each matching message,
     * so they keep only the most recent response.
     */
    private RiderOrderResult riderOrderResult;
    private GoodsOrderResult goodsOrderResult;
    /**
     * Written by both message code 3 and message code 4.
     */
    private NurseListResult nurseListResult;


    public MyOrderPresenter(MyOrderView myOrderView) {
        this.myOrderView = myOrderView;
    }

    /**
     * reLogin, which the handler also calls, is inherited from BaseView and is not declared here.
     */
    public interface MyOrderView extends BaseView {
        void getGoodsList(GoodsOrderResult goodsOrderResult);

        void getDoctorList(NurseListResult nurseListResult);

        void getNurseList(NurseListResult nurseListResult);

        void getRiderList(RiderOrderResult riderOrderResult);

        void setGoodsList(CurrencyResult currencyResult);

        void fail(String msg);
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that created the presenter. View callbacks therefore run on that thread, whatever thread the
     * network reply arrived on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 is a failed request, 1 is goods orders, 2 is rider orders, 3 and 4 are nurse
            // orders, 5 is a goods status change. In each
            // branch "0" means success, "888" asks the view to log in again, and any other code
            // passes the server's msg to fail.
            if (msg.what == 0) {
                // A request that failed on the network.
                myOrderView.fail("网络异常");
            } else if (msg.what == 1) {
                try {
                    // The cast relies on every onSuccess below putting the reply string in obj. A
                    // failing cast lands in the catch.
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // For a null or empty reply Gson returns null, and the next line then throws a
                    // NullPointerException that the catch turns into the data-error message. A
                    // reply with no code field ends the same way.
                    goodsOrderResult = gson.fromJson(json, GoodsOrderResult.class);
                    if (goodsOrderResult.code.equals("0")) {
                        myOrderView.getGoodsList(goodsOrderResult);
                    } else if (goodsOrderResult.code.equals("888")) {
                        myOrderView.reLogin();
                    } else {
                        myOrderView.fail(goodsOrderResult.msg);
                    }
                } catch (Exception e) {
                    // Exceptions from parsing and from the view callback itself both end here, so
                    // a malformed reply produces one fail call rather than a crash.
                    e.printStackTrace();
                    myOrderView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    riderOrderResult = gson.fromJson(json, RiderOrderResult.class);
                    if (riderOrderResult.code.equals("0")) {
                        myOrderView.getRiderList(riderOrderResult);
                    } else if (riderOrderResult.code.equals("888")) {
                        myOrderView.reLogin();
                    } else {
                        myOrderView.fail(riderOrderResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myOrderView.fail("数据异常");
                }
            } else if (msg.what == 3) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    nurseListResult = gson.fromJson(json, NurseListResult.class);
                    if (nurseListResult.code.equals("0")) {
                        myOrderView.getNurseList(nurseListResult);
                    } else if (nurseListResult.code.equals("888")) {
                        myOrderView.reLogin();
                    } else {
                        myOrderView.fail(nurseListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myOrderView.fail("数据异常");
                }
            } else if (msg.what == 4) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // Same handling as code 3: it writes the same field and calls the same view
                    // method.
                    nurseListResult = gson.fromJson(json, NurseListResult.class);
                    if (nurseListResult.code.equals("0")) {
                        myOrderView.getNurseList(nurseListResult);
                    } else if (nurseListResult.code.equals("888")) {
                        myOrderView.reLogin();
                    } else {
                        myOrderView.fail(nurseListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myOrderView.fail("数据异常");
                }
            } else if (msg.what == 5) {
                try {
                    CurrencyResult currencyResult = new Gson().fromJson((String) msg.obj, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        myOrderView.setGoodsList(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        myOrderView.reLogin();
                    } else {
                        myOrderView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myOrderView.fail("数据异常");
                }
            }
            // Runs after whichever branch matched. A message with an unknown what reaches only
            // this base call.
            super.handleMessage(msg);
        }
    };

    /**
     * Requests one page of goods orders. status is sent as its decimal text, so status 2 becomes
     * "2". page + "" leaves a non-null page unchanged but turns a null page into "null".
     */
    public void getGoodsList(String is_after, int status, String page, String token) {
        try {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("page", page + "");
            parameter.put("is_after", is_after);
            parameter.put("status", status + "");
            // Fixed page size: every request asks the server for 10 entries.
            parameter.put("limit", "10");
            String json = NetworkManager.getinstance().mapToJson(parameter);
            // The callbacks only log and forward. All parsing happens later in the handler, under
            // code 1 on success or code 0 on failure.
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/shop/mine", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    handler.sendMessage(message);
                    // The return value carries nothing; the reply reaches the view only through
                    // the message.
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only printed, so in that
            // case the view gets no callback at all.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getGoodsList, but always sends is_ride as "1", has no is_after key, and reports
     * under code 2.
     */
    public void getRiderList(int status, String page, String token) {
        try {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("status", status + "");
            parameter.put("is_ride", "1");
            parameter.put("page", page + "");
            parameter.put("limit", "10");
            String json = NetworkManager.getinstance().mapToJson(parameter);
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/ride/list", json, token, new DataBackInterFace() {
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
     * Reports under code 3. The body carries only status, page and the fixed limit.
     */
    public void getNurseList(int status, String page, String token) {
        try {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("status", status + "");
            parameter.put("page", page + "");
            parameter.put("limit", "10");
            String json = NetworkManager.getinstance().mapToJson(parameter);
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/nurse/mine", json, token, new DataBackInterFace() {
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
     * Changes one goods item's status. Both values go into the body unchanged as text, and the
     * reply arrives under code 5 and goes to setGoodsList.
     */
    public void setGoodsList(String sg_id, String status, String token) {
        try {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("sg_id", sg_id);
            parameter.put("status", status);
            String json = NetworkManager.getinstance().mapToJson(parameter);
            NetworkManager.getinstance().postDataFromServe("https://api.example/shop/goods/status", json, token, new DataBackInterFace() {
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
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
