/*
 * Submits the user's profile form, uploads a picture file and loads the stored profile, reporting
 * each result to a MyLoveView. addInfo and getInfo post serialized parameter maps with the
 * caller's token, while upLoadPic sends the file through okHttpUploadImage. All three forward the
 * raw reply to the shared handler as what 1, 2 or 3, and any network failure as what 0. The
 * handler parses each reply: code "0" goes to the matching view callback, "888" goes to reLogin,
 * and other codes go to fail with the server's msg. A parse exception is only printed, so the view
 * gets no callback in that case.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoveInfoResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.MyLoveView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 交友资料
 */

public class MyLovePresenter {
    private MyLoveView myLoveView;
    /**
     * The form reply and the upload reply are held in separate CurrencyResult fields, so neither
     * one overwrites the other.
     */
    private CurrencyResult addInfoResult;
    private CurrencyResult uploadPicResult;
    private LoveInfoResult loveInfoResult;
    public MyLovePresenter(MyLoveView view) { this.myLoveView = view;}

    /**
     * Bound to the Looper of the thread that builds the presenter, so all MyLoveView calls run on
     * that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: a what-1 reply {"code":"0",...} reaches addInfo, and {"code":"7","msg":"x"}
            // ends in fail("x").
            if(msg.what == 1){
                try {
                    String json = ((String) msg.obj);
                    addInfoResult = new Gson().fromJson(json,CurrencyResult.class);
                    if (addInfoResult.code.equals("0")){
                        myLoveView.addInfo(addInfoResult);
                    } else if (addInfoResult.code.equals("888")){

                        myLoveView.reLogin();
                    }else {
                        myLoveView.fail(addInfoResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else if (msg.what == 2){
                try {
                    String json = ((String) msg.obj);
                    uploadPicResult = new Gson().fromJson(json, CurrencyResult.class);
                    if (uploadPicResult.code.equals("0")){
                        myLoveView.upLoadPic(uploadPicResult);
                    } else if (uploadPicResult.code.equals("888")){

                        myLoveView.reLogin();
                    }else {
                        myLoveView.fail(uploadPicResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if (msg.what == 3){
                try {
                    String json = ((String) msg.obj);
                    loveInfoResult = new Gson().fromJson(json, LoveInfoResult.class);
                    if (loveInfoResult.code.equals("0")){
                        myLoveView.getInfo(loveInfoResult);
                    } else if (loveInfoResult.code.equals("888")){

                        myLoveView.reLogin();
                    }else {
                        myLoveView.fail(loveInfoResult.msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (msg.what == 0) {
                myLoveView.fail("网络异常");
            }
            super.handleMessage(msg);
        }
    };



    /**
     * Puts all ten profile fields into the body exactly as given, with no checks; pic is passed as
     * a string. The reply returns as what 1.
     */
    public void addInfo(String pic,String name,String sex,String age,String address,String job,String height,String weight,String interest,String manifesto, String token){
        try {
            Map<String, String> parames = new HashMap<>();
            parames.put("pic",pic);
            parames.put("name",name);
            parames.put("sex",sex);
            parames.put("age",age);
            parames.put("address",address);
            parames.put("job",job);
            parames.put("height",height);
            parames.put("weight",weight);
            parames.put("interest",interest);
            parames.put("manifesto",manifesto);

            String json = NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().postDataFromServe("https://community.example/meet/infoAdd", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message m = new Message();
                    m.obj = json;
                    m.what = 1;
                    handler.sendMessage(m);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    handler.sendEmptyMessage(0);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends the file itself through okHttpUploadImage rather than as a JSON body. The reply
     * returns as what 2 and ends in upLoadPic.
     */
    public void upLoadPic(File file, String token){
        try {
            Map<String, String> parames = new HashMap<>();
            NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().okHttpUploadImage("https://community.example/upload", file, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message m = new Message();
                    m.obj = json;
                    m.what = 2;
                    handler.sendMessage(m);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(0);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Loads the stored profile, sending a uid entry set to an empty string along with the token.
     * The reply returns as what 3 and ends in getInfo.
     */
    public void getInfo(String token){
        try {
            Map<String, String> parames = new HashMap<>();
            parames.put("uid","");

            String json = NetworkManager.getinstance().mapToJson(parames);
            NetworkManager.getinstance().postDataFromServe("https://community.example/meet/info", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message m = new Message();
                    m.obj = json;
                    m.what = 3;
                    handler.sendMessage(m);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                    // Every request in this class reports network failure with the same code, so
                    // fail cannot tell which of the three requests failed.
                    handler.sendEmptyMessage(0);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
