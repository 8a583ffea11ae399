/*
 * Fetches one shipping address by ua_id and saves edits to it, posting JSON bodies with the token
 * through NetworkManager and handing each outcome to the view. Each success callback wraps the raw
 * reply in a Message tagged 1 (detail) or 2 (edit) and sends it to the shared handler. The handler
 * parses the reply with Gson and branches on its code: "0" delivers the result, "888" calls
 * reLogin, and any other code passes the server's msg to fail. Transport failures are posted to
 * the same handler as a network error, so every view callback runs on the handler's thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.AddressDetailsResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class AddressDetailsPresenter {
    /**
     * Set once in the constructor; every parsed result, login request and error is delivered
     * through it.
     */
    private AddressDetailsView addressDetailsView;

    /**
     * 地址详情
     */
    private AddressDetailsResult addressDetailsResult;
    /**
     * 修改收货地址
     */
    private CurrencyResult currencyResult;


    public AddressDetailsPresenter(AddressDetailsView addressDetailsView) {
        this.addressDetailsView = addressDetailsView;
    }

    /**
     * Built during construction with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that creates the presenter; that thread must have a Looper, and both
     * parsed replies and failure runnables run on it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Tag 1 is sent only by getAddressDetails, so its body is always parsed as an
            // AddressDetailsResult.
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    addressDetailsResult = gson.fromJson(json, AddressDetailsResult.class);
                    // A reply with no code, or an empty body that Gson turns into null, throws
                    // here and ends in the catch below as a data error; for example a code of
                    // "888" calls reLogin, while a code of "5" with msg "x" calls fail("x").
                    if (addressDetailsResult.code.equals("0")) {
                        addressDetailsView.getAddressDetails(addressDetailsResult);
                    }else if (addressDetailsResult.code.equals("888")){
                        addressDetailsView.reLogin();
                    }else {
                        addressDetailsView.fail(addressDetailsResult.msg);
                    }
                } catch (Exception e) {
                    // Any parse or field error is reported to the view as a fixed data error
                    // instead of the server's message.
                    e.printStackTrace();
                    addressDetailsView.fail("数据异常");
                }
            }  else if (msg.what == 2) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // The field is overwritten whenever parsing succeeds, whatever the code; a
                    // failed parse leaves the previous value in place.
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        addressDetailsView.changeAddress(currencyResult);
                    }else if (currencyResult.code.equals("888")){
                        addressDetailsView.reLogin();
                    }else {
                        addressDetailsView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    addressDetailsView.fail("数据异常");
                }
            }
            // Messages with any other tag reach only the default handling.
            super.handleMessage(msg);
        }
    };


    /**
     * 地址详情
     */
    public void getAddressDetails(String ua_id,String token) {
        try {
            // The body carries only ua_id, serialized to JSON by mapToJson.
            Map<String, String> arr = new HashMap<String, String>();
            arr.put("ua_id", ua_id);
            String json = NetworkManager.getinstance().mapToJson(arr);
            NetworkManager.getinstance().postDataFromServe("https://api.example/address/detail", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String result) {
                    LoggerZL.i("TAG", "返回数据 json=" + result);
                    // onSuccess only forwards the raw body; all parsing and view calls happen
                    // later in handleMessage.
                    Message message = new Message();
                    message.obj = result;
                    message.what = 1;
                    handler.sendMessage(message);
                    // The reply reaches the view only through the handler, so null is returned
                    // here.
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                    // Posted rather than called directly so the failure reaches the view on the
                    // handler's thread; the failure body itself is only logged.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addressDetailsView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only printed; the view
            // gets no callback in that case.
            e.printStackTrace();
        }

    }
    /**
     * 修改收货地址
     */
    public void changeAddress(String ua_id, String name, String phone, String is_default,
                              String p_code, String c_code, String a_code,
                              String p_name, String c_name, String a_name,
                              String address_detail, String token) {
        try {
            // All eleven fields go into the body exactly as passed; HashMap accepts null values,
            // so a null argument reaches mapToJson unchanged.
            Map<String, String> arr = new HashMap<String, String>();
            arr.put("ua_id", ua_id);
            arr.put("name", name);
            arr.put("phone", phone);
            arr.put("is_default", is_default);
            arr.put("p_code", p_code);
            arr.put("c_code", c_code);
            arr.put("a_code", a_code);
            arr.put("p_name", p_name);
            arr.put("c_name", c_name);
            arr.put("a_name", a_name);
            arr.put("address_detail", address_detail);
            String json = NetworkManager.getinstance().mapToJson(arr);
            NetworkManager.getinstance().postDataFromServe("https://api.example/address/add", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String result) {
                    LoggerZL.i("TAG", "返回数据 json=" + result);
                    Message message = new Message();
                    message.obj = result;
                    // Tag 2 routes the reply to the CurrencyResult branch and then to
                    // changeAddress on the view.
                    message.what = 2;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addressDetailsView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the screen; reLogin, called for code "888", comes from BaseView.
     */
    public interface AddressDetailsView extends BaseView {

        /**
         * Receives either the server's msg or one of the fixed data or network error strings.
         */
        void fail(String error);

        /**
         * 获取成功获取地址详情
         */
        void getAddressDetails(AddressDetailsResult result);
        void changeAddress(CurrencyResult result);


    }
}
