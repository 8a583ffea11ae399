/*
 * Sends a new address to the server and reports the outcome to an AddAddressView. setAddress packs
 * its fields into a map, serializes it through NetworkManager and posts it with the token. A
 * success reply goes to the handler as a what=1 message, where it is parsed as CurrencyResult and
 * routed by code: "0" to setAddress, "888" to reLogin, anything else to fail with the server msg.
 * Network failures are also posted to the handler, so every view call runs on its thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class AddAddressPresenter {
    private AddAddressView addAddressView;
    /**
     * Holds the last parsed reply; it is overwritten on each response and read only inside
     * handleMessage.
     */
    private CurrencyResult currencyResult;

    public AddAddressPresenter(AddAddressView addAddressView) {
        this.addAddressView = addAddressView;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that built the presenter, so
     * parsing and every view callback happen on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        addAddressView.setAddress(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        addAddressView.reLogin();
                    } else {
                        addAddressView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    addAddressView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Province, city and area are each sent twice, as a code (p_code, c_code, a_code) and as a
     * display name; is_default is passed through unchanged. The method returns at once, and the
     * result reaches the view later.
     */
    public void setAddress(String name, String phone, String is_default, String province, String city, String area, String provinceName, String cityName, String areaName, String detail, String token) {
        try {
            Map<String, Object> map = new HashMap<>();

            map.put("name", name);
            map.put("phone", phone);
            map.put("is_default", is_default);
            map.put("p_code", province);
            map.put("c_code", city);
            map.put("a_code", area);
            map.put("p_name", provinceName);
            map.put("c_name", cityName);
            map.put("a_name", areaName);
            map.put("address_detail", detail);

            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/address/add", json, token, new DataBackInterFace() {

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 1;
                    // Passes the raw JSON to the handler instead of calling the view here,
                    // whatever thread this callback runs on; the returned null is never used.
                    handler.sendMessage(msg);
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + msg);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addAddressView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Errors while building or sending the request are only printed, so the view gets no
            // callback in that case.
            e.printStackTrace();
        }

    }

    /**
     * Screen side of this presenter; every method is invoked from the handler, never directly from
     * a network callback.
     */
    public interface AddAddressView extends BaseView {

        void setAddress(CurrencyResult result);

        void fail(String msg);
    }


}
