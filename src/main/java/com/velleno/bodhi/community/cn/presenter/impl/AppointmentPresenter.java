/*
 * Fetches a page of appointments, deletes one appointment, and requests a registration link over
 * the network, then reports each result to an AppointmentView. Each public method turns its
 * parameters into a JSON map through NetworkManager and posts it with the caller's token. On
 * success, the raw reply is wrapped in a Message whose what value tells the shared handler which
 * result type to parse: 1 for the list, 2 for delete, 3 for the registration link. The handler
 * parses the reply with Gson and dispatches on its code: "0" goes to the matching view callback,
 * "888" goes to reLogin, and anything else goes to fail with the server's msg. Network failures
 * post a Runnable to the same handler, so every view call runs on the handler's thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.AppointmentOrderResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class AppointmentPresenter {
    /**
     * The only target of every callback. It is set once by the constructor and never replaced.
     */
    private AppointmentView appointmentView;
    /**
     * Holds the last parsed list reply. Each what=1 message overwrites it, and only the handler
     * reads or writes it.
     */
    private AppointmentOrderResult appointmentOrderResult;
    private CurrencyResult currencyResult;
    /**
     * Kept apart from currencyResult, so a registration-link reply never overwrites the last
     * delete reply, even though both are parsed as CurrencyResult.
     */
    private CurrencyResult registerUrlResult;

    public AppointmentPresenter(AppointmentView appointmentView) {
        this.appointmentView = appointmentView;
    }

    /**
     * 获取预约
     */
    public void getOrder(String status, String page,String token) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("status", status);
            map.put("page", page);
            // The page size is fixed at 10, so callers choose only status and page. Both are
            // passed through as strings exactly as given.
            map.put("limit", "10");
            // Any exception thrown while building or posting the request is caught below and only
            // printed, so the view gets no callback in that case.
            String str = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/user/reg/list",
                    str, token,new DataBackInterFace() {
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
                        public void onFailure(String message) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + message);
                            // Failure is posted as a Runnable rather than as a tagged Message, so
                            // handleMessage never sees it. The view still receives fail on the
                            // handler's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    appointmentView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除预约
     */
    public void delete(String urid,String token) {
        try {
            Map<String, String> map = new HashMap<>();
            // The delete request carries only the appointment id, under the key ur_id, plus the
            // caller's token.
            map.put("ur_id", urid);
            String str = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/user/reg/del",
                    str,token, new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // what=2 makes the handler parse the reply as CurrencyResult and call
                            // delete on the view.
                            message.what = 2;
                            handler.sendMessage(message);
                            return null;
                        }

                        @Override
                        public void onFailure(String message) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + message);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    appointmentView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册URL
     */
    public void registerUrl(String token) {
        try {
            Map<String, String> map = new HashMap<>();
            // The map is left with no entries, so the token is the only caller input this request
            // carries.
            String str = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/register/url",
                    str,token, new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // what=3 routes the reply into registerUrlResult and on to the view's
                            // registerUrl callback.
                            message.what = 3;
                            handler.sendMessage(message);
                            return null;
                        }

                        @Override
                        public void onFailure(String message) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + message);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    appointmentView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the presenter. That thread must have a Looper, for example the main thread,
     * and all view callbacks then run on it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    // Gson returns null for a null string, and a reply without a code field leaves
                    // code null. In either case the equals call below throws, and the catch
                    // reports 数据异常 instead of crashing.
                    appointmentOrderResult = new Gson().fromJson(json, AppointmentOrderResult.class);
                    // Codes are compared as strings. "0" delivers the parsed result, "888" asks
                    // the view to log in again, and any other value, such as "1", passes the
                    // server's msg to fail.
                    if (appointmentOrderResult.code.equals("0")) {
                        appointmentView.getOrder(appointmentOrderResult);
                    } else if (appointmentOrderResult.code.equals("888")) {
                        appointmentView.reLogin();
                    } else {
                        appointmentView.fail(appointmentOrderResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appointmentView.fail("数据异常");
                }
            } else if (msg.what == 2) {
                try {
                    String json = (String) msg.obj;
                    // Delete replies use the same code routing as the list, with success going to
                    // the view's delete.
                    currencyResult = new Gson().fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        appointmentView.delete(currencyResult);
                    } else if (currencyResult.code.equals("888")) {
                        appointmentView.reLogin();
                    } else {
                        appointmentView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appointmentView.fail("数据异常");
                }
            } else if (msg.what == 3) {
                try {
                    String json = (String) msg.obj;
                    registerUrlResult = new Gson().fromJson(json, CurrencyResult.class);
                    if (registerUrlResult.code.equals("0")) {
                        appointmentView.registerUrl(registerUrlResult);
                    } else if (registerUrlResult.code.equals("888")) {
                        appointmentView.reLogin();
                    } else {
                        appointmentView.fail(registerUrlResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appointmentView.fail("数据异常");
                }
            }
            // The base Handler.handleMessage does nothing, so a message with an unknown what value
            // is simply ignored.
            super.handleMessage(msg);
        }
    };

    /**
     * The callbacks the handler drives. reLogin is not declared here and comes from BaseView,
     * because the handler calls it on this type.
     */
    public interface AppointmentView extends BaseView{
        void getOrder(AppointmentOrderResult result);

        void delete(CurrencyResult result);

        void registerUrl(CurrencyResult result);

        void fail(String message);

    }
}
