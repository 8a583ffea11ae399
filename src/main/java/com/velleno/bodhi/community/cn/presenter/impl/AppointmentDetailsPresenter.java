/*
 * Loads the details of one registration by ur_id. getOrderDetails posts the id with the token
 * through NetworkManager, and the success callback forwards the raw reply to the handler as
 * message 1. handleMessage parses it into an AppointmentDetailsResult: code "0" passes it to the
 * view, "888" calls reLogin and any other code passes the server's msg to fail. Parse errors and
 * transport failures reach the view as fixed data and network error messages.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.AppointmentDetailsResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class AppointmentDetailsPresenter {
    /**
     * Set once in the constructor and used by the handler and the failure runnable.
     */
    private AppointmentDetailsView appointmentDetailsView;
    /**
     * 挂号详情
     */
    private AppointmentDetailsResult appointmentDetailsResult;



    public AppointmentDetailsPresenter(AppointmentDetailsView appointmentDetailsView) {
        this.appointmentDetailsView = appointmentDetailsView;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the presenter; that thread must have a Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    appointmentDetailsResult = gson.fromJson(json, AppointmentDetailsResult.class);
                    // A missing code, or a null result from an empty body, throws here and is
                    // turned into a data error by the catch.
                    if (appointmentDetailsResult.code.equals("0")) {
                        appointmentDetailsView.getOrderDetails(appointmentDetailsResult);
                    }else if (appointmentDetailsResult.code.equals("888")){
                        appointmentDetailsView.reLogin();
                    }else {
                        appointmentDetailsView.fail(appointmentDetailsResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appointmentDetailsView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 挂号详情
     */
    public void getOrderDetails(String ur_id,String token) {
        try {
            Map<String, String> arr = new HashMap<String, String>();
            // The body carries only ur_id; the field keeps the last successful parse, whatever its
            // code.
            arr.put("ur_id", ur_id);
            String json = NetworkManager.getinstance().mapToJson(arr);
            NetworkManager.getinstance().postDataFromServe("https://api.example/user/reg/detail", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String result) {
                    LoggerZL.i("TAG", "返回数据 json=" + result);
                    Message message = new Message();
                    message.obj = result;
                    message.what = 1;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                    // Posted so the network error reaches the view on the handler's thread, like
                    // parsed replies.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            appointmentDetailsView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Exceptions while building or sending the request are only printed, and the view gets
            // no callback.
            e.printStackTrace();
        }

    }

    /**
     * reLogin, used for code "888", is inherited from BaseView.
     */
    public interface AppointmentDetailsView extends BaseView {

    void getOrderDetails(AppointmentDetailsResult result);

        void fail(String error);


    }
}
