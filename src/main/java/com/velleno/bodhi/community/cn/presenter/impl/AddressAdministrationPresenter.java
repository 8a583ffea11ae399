/*
 * Loads the saved addresses, marks one as default or deletes one on the server, and reports each
 * outcome to an AddressAdministrationView. Each public method posts a JSON body with the token
 * through NetworkManager and tags its success reply with its own message code: 1 for the list, 2
 * for set-default, 3 for delete. The handler parses by that tag, AddressListResult for 1 and
 * CurrencyResult for 2 and 3. It then routes on the response code: "0" to the matching view
 * method, "888" to reLogin, anything else to fail with the server msg. Network failures reach fail
 * on the handler's thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.AddressListResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class AddressAdministrationPresenter {
    private AddressAdministrationView addressAdministrationView;
    /**
     * Last parsed list reply; replaced on every what=1 message.
     */
    private AddressListResult addressListResult;
    /**
     * Shared by set-default and delete replies, so it holds whichever of the two was handled last.
     */
    private CurrencyResult currencyResult;

    public AddressAdministrationPresenter(AddressAdministrationView addressAdministrationView) {
        this.addressAdministrationView = addressAdministrationView;
    }

    /**
     * Runs on the Looper of the thread that created the presenter. Replies from overlapping
     * requests are handled one at a time in arrival order, and msg.what alone decides how each is
     * parsed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // what=1 is the list reply. Example: code "0" reaches getAddressList, code "888"
            // reaches reLogin, and code "5" with msg text reaches fail with that text.
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    addressListResult = gson.fromJson(json, AddressListResult.class);
                    if (addressListResult.code.equals("0")) {
                        addressAdministrationView.getAddressList(addressListResult);
                    } else if (addressListResult.code.equals("888")) {
                        addressAdministrationView.reLogin();

                    } else {
                        addressAdministrationView.fail(addressListResult.msg);
                    }
                } catch (Exception e) {
                    // Covers malformed JSON, a null code and exceptions from the view, all
                    // reported as one fixed message.
                    e.printStackTrace();
                    addressAdministrationView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        addressAdministrationView.setDefault(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        addressAdministrationView.reLogin();
                    } else {
                        addressAdministrationView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    addressAdministrationView.fail("数据异常");
                }
            } else if (msg.what == 3) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        addressAdministrationView.delete(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        addressAdministrationView.reLogin();
                    } else {
                        addressAdministrationView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    addressAdministrationView.fail("数据异常");
                }
            }
            // Messages with any other what value skip every branch and reach only the base
            // handler.
            super.handleMessage(msg);
        }
    };

    /**
     * Sends an empty JSON object as the body; only the token goes with it.
     */
    public void getAddressList(String token) {
        try {
            Map<String, Object> map = new HashMap<>();

            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/address", json, token, new DataBackInterFace() {

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    // Tag 1 tells the handler to parse this reply as AddressListResult.
                    msg.what = 1;
                    handler.sendMessage(msg);
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + msg);
                    // This path skips parsing and the code check, so it can never trigger reLogin,
                    // only a fixed failure message.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addressAdministrationView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Errors while building or sending are only printed; the view receives no callback.
            e.printStackTrace();
        }

    }

    /**
     * ua_id selects the address; the reply comes back as what=2 and, on code "0", reaches
     * setDefault.
     */
    public void setDefault(String ua_id, String token) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("ua_id", ua_id);

            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/address/to/default", json, token, new DataBackInterFace() {

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + msg);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addressAdministrationView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same body shape as setDefault, but the reply is tagged what=3, so a success reaches delete.
     */
    public void delete(String ua_id, String token) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("ua_id", ua_id);

            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/address/del", json, token, new DataBackInterFace() {

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 3;
                    handler.sendMessage(msg);
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + msg);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addressAdministrationView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface AddressAdministrationView extends BaseView {

        void getAddressList(AddressListResult addressListResult);

        void setDefault(CurrencyResult currencyResult);

        void delete(CurrencyResult currencyResult);

        void fail(String msg);
    }


}
