/*
 * Loads the health home page data (banners, a goods list, a shop list and the is_hide config
 * value) and reports clicks, each through NetworkManager with the reply relayed to a HealthView.
 * Every success callback wraps the raw JSON in a Message whose what value, 1 to 5, names the
 * request, and sends it to the shared handler. The handler parses the JSON with Gson on its own
 * thread and chooses a callback from the response code: "0" calls the matching view method, "888"
 * calls reLogin and any other code calls fail with the server msg. The last parsed banner reply is
 * kept in a field that getLunboResult exposes. The presenter must be built on a thread with a
 * Looper because the handler binds to it at construction.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HomeListResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.ShopListResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/*
 *健康主页
 */
public class HealthPresenter {
    /**
     * Set once by the constructor; every handler branch reports to it.
     */
    private HealthView healthView;
    /**
     * Stays null until the first what 1 reply is parsed, then holds the latest one whatever its
     * code was.
     */
    private LunboResult lunboResult;
    private HomeListResult homeListResult;
    private ShopListResult shopListResult;
    /**
     * Shared by the click reply (what 4) and the config reply (what 5); whichever is handled last
     * overwrites it.
     */
    private CurrencyResult currencyResult;
    public HealthPresenter(HealthView healthView) {
        this.healthView = healthView;
    }
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper, and all
     * view callbacks below run on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The five branches differ only in result type and view callback; what 1 is the banner
            // reply.
            if (msg.what == 1) {
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // A null or empty body makes fromJson return null, so the code check throws
                    // into the catch, as does malformed JSON.
                    lunboResult = gson.fromJson(json, LunboResult.class);
                    // The code is compared as a string; a missing code field throws and becomes
                    // the data-error message.
                    if (lunboResult.code.equals("0")) {
                        healthView.getLunbo(lunboResult);
                    }else if(lunboResult.code.equals("888")){
                        healthView.reLogin();
                    }else{
                        healthView.fail(lunboResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    healthView.fail("数据异常");
                }
            }else if(msg.what == 2){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // what 2 holds the goods-list reply built from the is_index and page passed to
                    // getGoodsList.
                    homeListResult = gson.fromJson(json, HomeListResult.class);
                    if (homeListResult.code.equals("0")) {
                        healthView.getGoodsList(homeListResult);
                    }else if(homeListResult.code.equals("888")){
                        healthView.reLogin();
                    }else{
                        healthView.fail(homeListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    healthView.fail("数据异常");
                }
            }else if(msg.what == 3){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // what 3 holds the shop-list reply.
                    shopListResult = gson.fromJson(json, ShopListResult.class);
                    if (shopListResult.code.equals("0")) {
                        healthView.getShopList(shopListResult);
                    }else if(shopListResult.code.equals("888")){
                        healthView.reLogin();
                    }else{
                        healthView.fail(shopListResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    healthView.fail("数据异常");
                }
            }else if(msg.what == 4){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // what 4 is the click reply, handed to the view's click.
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        healthView.click(currencyResult);
                    }else if(currencyResult.code.equals("888")){
                        healthView.reLogin();
                    }else{
                        healthView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    healthView.fail("数据异常");
                }
            }else if(msg.what == 5){
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    // what 5 is the is_hide config reply, handed to conf.
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        healthView.conf(currencyResult);
                    }else if(currencyResult.code.equals("888")){
                        healthView.reLogin();
                    }else{
                        healthView.fail(currencyResult.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 0) {
                // what 0 carries no JSON; only the goods-list failure callback sends it.
                healthView.fail("网络异常");
            }
            // Any what value outside 0 to 5 reaches here with no view call.
            super.handleMessage(msg);
        }
    };

    /**
     * reLogin is not declared here, so it comes from BaseView; code "888" from any of the five
     * requests triggers it.
     */
    public interface HealthView extends BaseView {
        void getLunbo(LunboResult lunboResult);
        void getGoodsList(HomeListResult homeListResult);
        void getShopList(ShopListResult shopListResult);
        void click(CurrencyResult currencyResult);
        void conf(CurrencyResult currencyResult);
        void fail(String erroMsg);
    }
    //获取轮播广告
    public LunboResult getLunboResult(){
        // Returns null before the first banner reply has been handled; afterwards it returns that
        // reply even if its code was not "0".
        return lunboResult;
    }
    /**
     * Asks for the banners of bp_id "1"; the reply comes back as what 1.
     */
    public void getLunbo(){
        try{
            Map mapdata = new HashMap();
            mapdata.put("bp_id","1");
            final String json = NetworkManager.getinstance().mapToJson(mapdata);
            // The empty token means this request goes out without the user's token.
            NetworkManager.getinstance().postDataFromServe("https://api.example/banner", json, "", new DataBackInterFace() {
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
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //获取商品列表
    public void getGoodsList(String is_index,String page){
        try{
            Map mapdata = new HashMap();
            // is_index and page pass through as given strings, goods_name is always sent empty,
            // and limit is fixed at "10".
            mapdata.put("is_index",is_index);
            mapdata.put("goods_name","");//商品名称
            mapdata.put("page",page);
            mapdata.put("limit","10");
            final String json = NetworkManager.getinstance().mapToJson(mapdata);
            // Also sent with an empty token; the reply arrives as what 2.
            NetworkManager.getinstance().postDataFromServe("https://api.example/shop/goods/index", json, "", new DataBackInterFace() {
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
                    // Sends what 0, which makes the handler call fail with the network-error
                    // message.
                    handler.sendEmptyMessage(0);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //获取商店列表
    public void getShopList(){
        // Always asks for page "1" with limit "100", so repeated calls request the same page.
        try{
            Map mapdata = new HashMap();
            mapdata.put("page","1");
            mapdata.put("limit","100");
            final String json = NetworkManager.getinstance().mapToJson(mapdata);
            NetworkManager.getinstance().postDataFromServe("https://api.example/shop", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message msg = new Message();
                    msg.obj = json;
                    // what 3 routes this reply to getShopList on the view.
                    msg.what = 3;
                    handler.sendMessage(msg);
                    return null;
                }
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //点击上报数据
    public void click(String source,String token){
        try{
            Map mapdata = new HashMap();
            // source is sent as given and the caller's token goes with it, unlike the other
            // home-page requests here.
            mapdata.put("source",source);
            final String json = NetworkManager.getinstance().mapToJson(mapdata);
            NetworkManager.getinstance().postDataFromServe("https://api.example/click", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message msg = new Message();
                    msg.obj = json;
                    // what 4 routes this reply to the click branch.
                    msg.what = 4;
                    handler.sendMessage(msg);
                    return null;
                }
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //获取is_hide配置值
    public void conf(){
        try{
            Map mapdata = new HashMap();
            // The single key "is_hide" names the config value asked for; no token is sent.
            mapdata.put("key","is_hide");
            final String json = NetworkManager.getinstance().mapToJson(mapdata);
            NetworkManager.getinstance().postDataFromServe("https://api.example/conf", json, "", new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    Message msg = new Message();
                    msg.obj = json;
                    // what 5 routes this reply to the conf branch.
                    msg.what = 5;
                    handler.sendMessage(msg);
                    return null;
                }
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG","返回数据onFailure json="+json);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
