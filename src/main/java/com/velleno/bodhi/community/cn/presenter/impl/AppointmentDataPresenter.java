/*
 * Drives a registration form: it loads the last submitted registration as defaults, lists
 * hospitals by city code, offices by hospital id and doctors by office id, and submits the
 * completed registration. Every request posts a JSON map with the token through NetworkManager,
 * and each success callback sends the raw reply to one shared handler under its own tag from 1 to
 * 5. The handler parses the reply with Gson into the matching result type and branches on its
 * code: "0" delivers the data, "888" calls reLogin and any other code passes the server's msg to
 * fail. The presenter does not enforce any order among the lookups; each is sent whenever its
 * method is called.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.DefaultConsultationResult;
import com.velleno.bodhi.community.cn.entity.DoctorNameResult;
import com.velleno.bodhi.community.cn.entity.HospitalNameResult;
import com.velleno.bodhi.community.cn.entity.OfficeNameResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class AppointmentDataPresenter {
    /**
     * Set once in the constructor and used by every handler branch and failure runnable.
     */
    private AppointmentDataView appointmentDataView;
    /**
     * Each of these five fields holds the last reply of its type that Gson parsed, whatever its
     * code; all are null until the first such reply, and a failed parse leaves the earlier value.
     */
    private DoctorNameResult doctorNameResult;
    private HospitalNameResult hospitalNameResult;
    private OfficeNameResult officeNameResult;
    private CurrencyResult currencyResult;
    private DefaultConsultationResult defaultConsultationResult;

    public AppointmentDataPresenter(AppointmentDataView appointmentDataView) {
        this.appointmentDataView = appointmentDataView;
    }

    /**
     * Returns the last parsed hospital reply, which may carry a non-zero code, or null if none has
     * arrived; the field is written on the handler's thread.
     */
    public HospitalNameResult getHospitalNameResult() {
        return hospitalNameResult;
    }

    /**
     * Same rules as getHospitalNameResult, for the last parsed office reply.
     */
    public OfficeNameResult getOfficeNameResult() {
        return officeNameResult;
    }

    /**
     * Built during construction with the no-argument Handler constructor, so it runs on the Looper
     * of the thread that creates the presenter; that thread must have a Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Tags map one to one onto requests: 1 submit, 2 hospitals, 3 offices, 4 doctors, 5
            // defaults; each body is parsed into the type its tag expects.
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    // A reply with no code, or an empty body that Gson turns into null, throws
                    // here and is reported as a data error by the catch.
                    if (currencyResult.code.equals("0")) {
                        appointmentDataView.setAppointmentData(currencyResult);
                    }else if (currencyResult.code.equals("888")){
                        appointmentDataView.reLogin();
                    }else {
                        appointmentDataView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appointmentDataView.fail("数据异常");
                }
            }  else if (msg.what == 2) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    hospitalNameResult = gson.fromJson(json, HospitalNameResult.class);
                    // Same code rules as tag 1; a successful hospital list is stored in
                    // hospitalNameResult before the view sees it, so getHospitalNameResult already
                    // returns it inside getHospital.
                    if (hospitalNameResult.code.equals("0")) {
                        appointmentDataView.getHospital(hospitalNameResult);
                    }else if (hospitalNameResult.code.equals("888")){
                        appointmentDataView.reLogin();
                    }else {
                        appointmentDataView.fail(hospitalNameResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appointmentDataView.fail("数据异常");
                }
            }   else if (msg.what == 3) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    officeNameResult = gson.fromJson(json, OfficeNameResult.class);
                    // As with hospitals, officeNameResult is assigned before getOffice is called
                    // on the view.
                    if (officeNameResult.code.equals("0")) {
                        appointmentDataView.getOffice(officeNameResult);
                    }else if (officeNameResult.code.equals("888")){
                        appointmentDataView.reLogin();
                    }else {
                        appointmentDataView.fail(officeNameResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appointmentDataView.fail("数据异常");
                }
            }   else if (msg.what == 4) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    doctorNameResult = gson.fromJson(json, DoctorNameResult.class);
                    // Doctor replies are stored but have no getter, so the view receives them only
                    // through getDoctor.
                    if (doctorNameResult.code.equals("0")) {
                        appointmentDataView.getDoctor(doctorNameResult);
                    }else if (doctorNameResult.code.equals("888")){
                        appointmentDataView.reLogin();
                    }else {
                        appointmentDataView.fail(doctorNameResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appointmentDataView.fail("数据异常");
                }
            } else  if (msg.what == 5) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    defaultConsultationResult = gson.fromJson(json, DefaultConsultationResult.class);
                    // Defaults use the same three-way code check as the other tags.
                    if (defaultConsultationResult.code.equals("0")) {
                        appointmentDataView.getDefaultConsultation(defaultConsultationResult);
                    }else if (defaultConsultationResult.code.equals("888")){
                        appointmentDataView.reLogin();
                    }else {
                        appointmentDataView.fail(defaultConsultationResult.msg);
                    }
                } catch (Exception e) {
                 // For tag 5 a parse error is only printed, so the view gets no fail call for the
                 // defaults request.
                 e.printStackTrace();
                }
            }
            // Any other tag reaches only the default handling.
            super.handleMessage(msg);
        }
    };

    /**
     * Submits the registration; the eight values other than token become body keys one to one, and
     * reg_at is sent as given with no format check.
     */
    public void setAppointmentData(String address, String hospital_name, String office_name, String reg_at, String doctor_name,
                                   String name, String phone, String id_card, String token) {
        try {
            // HashMap accepts null values, so a null argument reaches mapToJson unchanged.
            Map<String, String> arr = new HashMap<String, String>();
            arr.put("address", address);
            arr.put("hospital_name", hospital_name);
            arr.put("office_name", office_name);
            arr.put("doctor_name", doctor_name);
            arr.put("reg_at", reg_at);
            arr.put("name", name);
            arr.put("phone", phone);
            arr.put("id_card", id_card);
            String json = NetworkManager.getinstance().mapToJson(arr);
            NetworkManager.getinstance().postDataFromServe("https://api.example/user/reg/add", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String result) {
                    LoggerZL.i("TAG", "返回数据 json=" + result);
                    Message message = new Message();
                    message.obj = result;
                    // Tag 1 makes handleMessage parse the reply as a CurrencyResult and call
                    // setAppointmentData on the view.
                    message.what = 1;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                    // Posted so the network error reaches the view on the handler's thread; the
                    // failure body itself is only logged.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            appointmentDataView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Exceptions while building or sending the request are only printed; the view is not
            // told.
            e.printStackTrace();
        }
    }
    /**
     * 获取医院
     */
    public void getHospital(String c_code,String token) {
        try {
            Map<String, String> arr = new HashMap<String, String>();
            // c_code is the only key in the body, so the hospital list depends on that code and
            // the token alone.
            arr.put("c_code", c_code);
            String json = NetworkManager.getinstance().mapToJson(arr);
            NetworkManager.getinstance().postDataFromServe("https://api.example/hospital/list", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String result) {
                    LoggerZL.i("TAG", "返回数据 json=" + result);
                    Message message = new Message();
                    message.obj = result;
                    // Tag 2 sends the reply to the HospitalNameResult branch.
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
                            appointmentDataView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 根据医院编号找科室
     */
    public void getOffice(String h_id,String token) {
        try {
            Map<String, String> arr = new HashMap<String, String>();
            // h_id selects the hospital whose offices are listed.
            arr.put("h_id", h_id);
            String json = NetworkManager.getinstance().mapToJson(arr);
            NetworkManager.getinstance().postDataFromServe("https://api.example/hospital/office/list", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String result) {
                    LoggerZL.i("TAG", "返回数据 json=" + result);
                    Message message = new Message();
                    message.obj = result;
                    // Tag 3 sends the reply to the OfficeNameResult branch.
                    message.what = 3;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            appointmentDataView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 根据科室编号找医生
     */
    public void getDoctor(String ho_id,String token) {
        try {
            Map<String, String> arr = new HashMap<String, String>();
            // ho_id selects the office whose doctors are listed.
            arr.put("ho_id", ho_id);
            String json = NetworkManager.getinstance().mapToJson(arr);
            NetworkManager.getinstance().postDataFromServe("https://api.example/hospital/office/doctor/list", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String result) {
                    LoggerZL.i("TAG", "返回数据 json=" + result);
                    Message message = new Message();
                    message.obj = result;
                    // Tag 4 sends the reply to the DoctorNameResult branch.
                    message.what = 4;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            appointmentDataView.fail("网络异常");
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取挂号默认资讯
     */
    public void getDefaultConsultation(String token) {
        try {
            // The map stays empty, so the body is whatever mapToJson makes of an empty map and
            // only the token tells the server whose last registration to return.
            Map<String, String> arr = new HashMap<String, String>();
            String json = NetworkManager.getinstance().mapToJson(arr);
            NetworkManager.getinstance().postDataFromServe("https://api.example/user/reg/last", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String result) {
                    // This callback forwards the reply without logging it first.
                    Message message = new Message();
                    message.obj = result;
                    message.what = 5;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    // Failure is only logged and nothing is posted to the handler, so the view
                    // gets no callback when the defaults request fails.
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the form screen; reLogin, called for code "888", comes from BaseView.
     */
    public interface AppointmentDataView extends BaseView {
        /**
         * 获取默认信息
         */
        void getDefaultConsultation(DefaultConsultationResult result);
        /**
         * 提交成功
         */
        void setAppointmentData(CurrencyResult result);

        /**
         * Receives either the server's msg or one of the fixed data or network error strings.
         */
        void fail(String error);

        /**
         * 获取医院
         */
        void getHospital(HospitalNameResult result);

        /**
         * 获取科室
         */
        void getOffice(OfficeNameResult result);

        /**
         * 获取医生
         */
        void getDoctor(DoctorNameResult result);

    }
}
