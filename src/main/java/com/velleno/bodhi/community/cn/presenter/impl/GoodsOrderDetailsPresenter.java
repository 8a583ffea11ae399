/*
 * Fetches one goods order's details and hands the decoded result to a GoodsOrderDetailsView.
 * getGoodsDetails posts the order id through NetworkManager, and a successful reply travels to the
 * handler as what 1. There Gson decodes it as GoodsOrderDetailsResult, and its code picks
 * getGoodsDetails for "0", reLogin for "888", or fail with the server's msg otherwise. A transport
 * failure posts a fixed network-error message to fail, so every view call runs on the handler's
 * thread.
 */
package com.velleno.bodhi.community.cn.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.entity.GoodsOrderDetailsResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * @ Des 商品订单详情
 */

public class GoodsOrderDetailsPresenter {

    /**
     * Receives all outcomes; it is assigned only in the constructor.
     */
    private GoodsOrderDetailsView goodsOrderDetailsView;
    public GoodsOrderDetailsPresenter(GoodsOrderDetailsView goodsOrderDetailsView) {
        this.goodsOrderDetailsView=goodsOrderDetailsView;
    }

    /**
     * Holds the last decoded reply; each message replaces it, and nothing else reads it.
     */
    private GoodsOrderDetailsResult goodsOrderDetailsResult;
    /**
     * Bound by the no-argument constructor to the Looper of the thread that builds the presenter,
     * which must have one.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //返回结果
            if (msg.what == 1){//1.返回结果 数据处理
                // Bad JSON, a null reply or a missing code throws into the catch, which reports a
                // fixed message; only what 1 is handled, and other values fall through without
                // action.
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    goodsOrderDetailsResult = gson.fromJson(json, GoodsOrderDetailsResult.class);
                    if(goodsOrderDetailsResult.code.equals("0")){
                        goodsOrderDetailsView.getGoodsDetails(goodsOrderDetailsResult);
                    }else if(goodsOrderDetailsResult.code.equals("888")){
                        goodsOrderDetailsView.reLogin();
                    }else{
                        goodsOrderDetailsView.fail(goodsOrderDetailsResult.msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    goodsOrderDetailsView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * reLogin comes from BaseView; fail carries server messages, decode errors and network
     * failures alike.
     */
    public interface GoodsOrderDetailsView extends BaseView {
        void getGoodsDetails(GoodsOrderDetailsResult goodsOrderDetailsResult);
        void fail(String info);
    }


    /**
     * 获取商品订单详情
     */
     public  void getGoodsDetails(String orderId,String token){
        try {
            Map<String, String> map = new HashMap<>();
            // The order id is sent under the key os_id, and the token is passed separately.
            map.put("os_id", orderId);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://backend.example/order/shop/detail",
                    json, token, new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // 1 is the only what value the handler acts on.
                            message.what = 1;
                                handler.sendMessage(message);
                            return null;
                        }
                        @Override
                        public void onFailure(String json) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                            // Posting a Runnable moves the fail call onto the handler's thread;
                            // the failure text is only logged.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    goodsOrderDetailsView.fail("网络异常");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            // Only synchronous errors from building or submitting the request reach here; they are
            // printed, and the view is not notified.
            e.printStackTrace();
        }
    }
}
