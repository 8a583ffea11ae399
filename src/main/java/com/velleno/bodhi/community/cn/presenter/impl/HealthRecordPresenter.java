/*
 * Lists the user's health records page by page, fetches a report and deletes a record, each with a
 * token-carrying NetworkManager request whose reply is relayed to a HealthRecordView. Success
 * callbacks tag the raw JSON as what 1, 2 or 3 and send it to the shared handler. The handler
 * parses it with Gson on its own thread. It calls the matching view method on code "0", reLogin on
 * "888", and fail with the server msg otherwise. Network failures skip the message path and post a
 * Runnable to the same handler that calls fail directly. The presenter has to be built on a thread
 * with a Looper, since the handler binds to it then.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HealthRecordResult;
import com.velleno.bodhi.community.cn.entity.ReportResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/*
 *健康记录
 */
public class HealthRecordPresenter {
    /**
     * Set once by the constructor; both the handler branches and the failure Runnables call it.
     */
    private HealthRecordView healthRecordView;
    /**
     * Overwritten by every what 1 reply, so it holds only the latest page, not an accumulated
     * list.
     */
    private HealthRecordResult healthRecordResult;
    private ReportResult reportResult;
    /**
     * Holds the latest delete reply parsed in the what 3 branch.
     */
    private CurrencyResult currencyResult;
    public HealthRecordPresenter(HealthRecordView healthRecordView) {
        this.healthRecordView = healthRecordView;
    }
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper; posted
     * Runnables and messages both run on that thread in arrival order.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 1 is the health-list reply; the three branches differ only in result type and
            // view callback.
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // A null or empty body makes fromJson return null, so the code check throws
                    // into the catch along with malformed JSON.
                    healthRecordResult = gson.fromJson(json, HealthRecordResult.class);
                    if (healthRecordResult.code.equals("0")) {
                        healthRecordView.getHealthList(healthRecordResult);
                    }else if(healthRecordResult.code.equals("888")){
                        healthRecordView.reLogin();
                    }else{
                        healthRecordView.fail(healthRecordResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    healthRecordView.fail("数据异常");
                }
            }else if(msg.what == 2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // what 2 is the report reply.
                    reportResult = gson.fromJson(json, ReportResult.class);
                    if (reportResult.code.equals("0")) {
                        healthRecordView.getReport(reportResult);
                    }else if(reportResult.code.equals("888")){
                        healthRecordView.reLogin();
                    }else{
                        healthRecordView.fail(reportResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    healthRecordView.fail("数据异常");
                }
            }else if(msg.what == 3){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // what 3 is the delete reply, passed to the view's delete on code "0".
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        healthRecordView.delete(currencyResult);
                    }else if(currencyResult.code.equals("888")){
                        healthRecordView.reLogin();
                    }else{
                        healthRecordView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    healthRecordView.fail("数据异常");
                }
            }
            // A what value other than 1, 2 or 3 reaches here with no view call; failures never
            // arrive as messages, since they use post instead.
            super.handleMessage(msg);
        }
    };

    /**
     * reLogin is not declared here, so it comes from BaseView; code "888" from any of the three
     * requests calls it.
     */
    public interface HealthRecordView extends BaseView {
        void getHealthList(HealthRecordResult healthRecordResult);
        void getReport(ReportResult reportResult);
        void delete(CurrencyResult currencyResult);
        void fail(String erroMsg);
    }
    //获取健康记录
    public void getHealthList(String page,String token){
        try{
            Map mapdata = new HashMap();
            mapdata.put("page",page);//页码
            // The limit is fixed at "10", so the caller controls only which page is asked for.
            mapdata.put("limit","10");//每页显示的条数
            final String json = NetworkManager.getinstance().mapToJson(mapdata);
            // The reply comes back as what 1.
            NetworkManager.getinstance().postDataFromServe("https://api.example/health/list", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 1;
                    handler.sendMessage(msg);
                    return null;
                }
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    // Posting a Runnable moves the fail call onto the handler's thread without a
                    // message code, so handleMessage never sees this failure.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            healthRecordView.fail("网络异常");
                        }
                    });
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //获取报告
    public void getReport(String token){
        try{
            Map mapdata = new HashMap();
            // The body is built from an empty map, so only the token identifies what is asked for.
            final String json = NetworkManager.getinstance().mapToJson(mapdata);
            NetworkManager.getinstance().postDataFromServe("https://api.example/user/report", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 2;
                    // what 2 routes this reply to getReport on the view.
                    handler.sendMessage(msg);
                    return null;
                }
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            healthRecordView.fail("网络异常");
                        }
                    });
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //删除记录
    public void delete(String uhId,String token){
        try{
            Map mapdata = new HashMap();
            // uh_id is the only body key; the reply comes back as what 3.
            mapdata.put("uh_id",uhId);//id
            final String json = NetworkManager.getinstance().mapToJson(mapdata);
            NetworkManager.getinstance().postDataFromServe("https://api.example/health/del", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 3;
                    handler.sendMessage(msg);
                    return null;
                }
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    // Same fail path as the other two requests, so the view gets the same message
                    // whichever call failed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            healthRecordView.fail("网络异常");
                        }
                    });
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
