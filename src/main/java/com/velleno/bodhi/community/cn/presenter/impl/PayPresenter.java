/*
 * Runs the two payment requests for an order and hands their parsed replies to a PayView.
 * getOrderToken posts to the pay token endpoint and OrderPay posts to the pay order endpoint. Each
 * passes authorization where the other presenters pass the token. Their callbacks queue the raw
 * reply in the shared handler, which parses it with Gson. By the reply's code, the handler then
 * calls the view's success method, reLogin for "888", or fail with the server msg.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.OrderPayResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.PayView;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter for order payment. getOrderToken and OrderPay both send orderid and pay_type, and
 * OrderPay also carries pay_method and a token value. Replies are handled as what 1 and what 2,
 * a request that fails on the network as what 3.
 */
public class PayPresenter {
    /**
     * The view receives every result. The three result fields hold the last parsed reply of each
     * type.
     */
    private PayView payView;
    private LoginResult loginResult;
    private OrderPayResult orderPayResult;
    private LunboResult lunboResult;
    public PayPresenter(PayView payView){
        this.payView=payView;
    }


    /**
     * The parameter named token is sent as orderid, and type is sent as pay_type. The reply is
     * parsed as LoginResult and reaches the view through getOrderToken.
     */
    public void getOrderToken(String authorization,String token,String type){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("orderid",token);
            map.put("pay_type",type);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.community.example/pay/token", json, authorization, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;

                    handler.sendMessage(message);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(3);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The reply type depends on method, so the handler needs it. Method 2 is parsed as
     * OrderPayResult and sent to Paid, and method 5 is parsed as LunboResult and sent to Pay.
     */
    public void OrderPay(String authorization,String orderId,String type,String method,String payToken){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("orderid",orderId);
            map.put("pay_type",type);
            map.put("pay_method",method);
            map.put("token",payToken);

            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.community.example/pay/order", json, authorization, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 2;
                    // method is copied into arg1 so the handler can choose the reply type.
                    // Integer.valueOf throws NumberFormatException for a non-numeric method, and
                    // then no message is sent.
                    message.arg1=Integer.valueOf(method);
                    handler.sendMessage(message);

                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(3);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the presenter, so every PayView call runs
     * on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1){
                try {
                    String json = (String) msg.obj;
                    loginResult = new Gson().fromJson(json, LoginResult.class);
                    if (loginResult.code.equals("0")){
                        payView.getOrderToken(loginResult);
                    } else if (loginResult.code.equals("888")) {
                        payView.reLogin();
                    } else {
                        payView.fail(loginResult.msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    payView.fail("数据异常");
                }
            } else if (msg.what == 2){
                try {
                    String json = (String) msg.obj;
                    // arg1 carries the pay method, which decides the response type
                    if ((msg.arg1+"").equals("2")){
                        orderPayResult = new Gson().fromJson(json, OrderPayResult.class);
                        if (orderPayResult.code.equals("0")){
                            payView.Paid(orderPayResult);
                        } else if (orderPayResult.code.equals("888")) {
                            payView.reLogin();
                        } else {
                            payView.fail(orderPayResult.msg);
                        }
                    }else if ((msg.arg1+"").equals("5")){
                        lunboResult = new Gson().fromJson(json, LunboResult.class);
                        if (lunboResult.code.equals("0")){
                            payView.Pay(lunboResult);
                        } else if (lunboResult.code.equals("888")) {
                            payView.reLogin();
                        } else {
                            payView.fail(lunboResult.msg);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    payView.fail("数据异常");
                }
            } else if (msg.what == 3){
                payView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };
}
