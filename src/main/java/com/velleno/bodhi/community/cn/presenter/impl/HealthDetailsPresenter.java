/*
 * Fetches one health-record detail and posts a question about it, sending each request through
 * NetworkManager and relaying the answer to a HealthDetailsView. Both success callbacks wrap the
 * raw JSON in a Message and send it to the shared handler. The detail reply is tagged what 1, the
 * question reply what 2, and any network failure what 3. The handler parses the JSON with Gson on
 * its own thread and picks the view callback from the response code: "0" for success, "888" for
 * reLogin, anything else for fail with the server msg. Build the presenter on a thread that has a
 * Looper, since the handler is created along with it.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HealthDetailsResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/*
 *健康记录详情
 */
public class HealthDetailsPresenter {
    /**
     * Set once by the constructor and never cleared; every handler branch reports to it.
     */
    private HealthDetailsView healthDetailsView;
    /**
     * Overwritten by each what 1 reply, even when its code is not "0".
     */
    private HealthDetailsResult healthDetailsResult;
    private CurrencyResult currencyResult;
    public HealthDetailsPresenter(HealthDetailsView healthDetailsView) {
        this.healthDetailsView = healthDetailsView;
    }
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the presenter, and handleMessage runs there whatever thread the network callback used.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // A null or empty body makes fromJson return null, so the code access below
                    // throws into the catch; malformed JSON and a non-String obj end up there too.
                    healthDetailsResult = gson.fromJson(json, HealthDetailsResult.class);
                    // The code is compared as a string, so a missing code field throws and is
                    // reported by the catch as a data error.
                    if (healthDetailsResult.code.equals("0")) {
                        healthDetailsView.getHealthDetails(healthDetailsResult);
                    }else if(healthDetailsResult.code.equals("888")){
                        healthDetailsView.reLogin();
                    }else{
                        healthDetailsView.fail(healthDetailsResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    healthDetailsView.fail("数据异常");
                }
            }else if(msg.what == 2){
                try{
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        // This is the view's sendMessage, fed with the question reply, not
                        // Handler.sendMessage.
                        healthDetailsView.sendMessage(currencyResult);
                    }else if(currencyResult.code.equals("888")){
                        healthDetailsView.reLogin();
                    }else{
                        healthDetailsView.fail(currencyResult.msg);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    healthDetailsView.fail("数据异常");
                }
            }else if(msg.what == 3){
                // what 3 carries no JSON and stands for a network failure of either request.
                healthDetailsView.fail("网络异常");
            }
            // Any what value other than 1, 2 or 3 reaches here without a view call.
            super.handleMessage(msg);
        }
    };

    /**
     * reLogin is not declared here, so it comes from BaseView; code "888" from either request
     * triggers it.
     */
    public interface HealthDetailsView extends BaseView {
        void getHealthDetails(HealthDetailsResult healthDetailsResult);
        void sendMessage(CurrencyResult currencyResult);
        void fail(String erroMsg);
    }
    //获取记录详情
    public void getHealthDetails(String mhId,String token){
        try{
            // mapToJson turns this raw map into the request body, whose only key is mh_id.
            Map mapdata = new HashMap();
            mapdata.put("mh_id",mhId);
            final String json = NetworkManager.getinstance().mapToJson(mapdata);
            // The token travels as its own argument, apart from the body, and the callback reaches
            // the view only through the handler.
            NetworkManager.getinstance().postDataFromServe("https://api.example/message/health/detail", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message msg = new Message();
                    msg.obj = json;
                    // what 1 routes this JSON to the detail branch of handleMessage.
                    msg.what = 1;
                    handler.sendMessage(msg);
                    return null;
                }
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(3);
                }
            });
        }catch(Exception e){
            // Only exceptions thrown while building or dispatching the request land here; they are
            // printed and no view callback follows.
            e.printStackTrace();
        }
    }
    //发送提问
    public void sendMessage(String mhId,String content,String token){
        try{
            Map mapdata = new HashMap();
            mapdata.put("mh_id",mhId);
            // The body carries both mh_id and content; the reply comes back as what 2.
            mapdata.put("content",content);
            final String json = NetworkManager.getinstance().mapToJson(mapdata);
            NetworkManager.getinstance().postDataFromServe("https://api.example/message/health/question", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return null;
                }
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    // Shares what 3 with the detail request, so fail gets the same message for
                    // either call.
                    handler.sendEmptyMessage(3);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
