/*
 * Loads another user's details and sends a friend request, delivering the decoded replies to a
 * FriendsInfoView. getFriendsInfo and addFriends post JSON bodies through NetworkManager and
 * forward a successful reply to the handler, tagged what 1 or 2. The handler decodes the reply as
 * LoveInfoResult or CurrencyResult and dispatches on code: "0" goes to the matching success
 * callback, "888" to reLogin, and any other code to fail with the server's msg. Transport failures
 * are only logged, so the view receives no callback for them.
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
import com.velleno.bodhi.community.cn.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * @ Des 朋友信息  的数据获取
 */

public class FriendsInfoPresenter {

    /**
     * The sole receiver of outcomes, assigned in the constructor.
     */
    private FriendsInfoView friendsInfoView;
    public FriendsInfoPresenter(FriendsInfoView friendsInfoView) {
        this.friendsInfoView=friendsInfoView;
    }


    /**
     * Hold the latest decoded reply per request; each message replaces them, and nothing else
     * reads them.
     */
    private LoveInfoResult loveInfoResult;
    private CurrencyResult currencyResult;
    /**
     * Bound by the no-argument constructor to the Looper of the constructing thread, which must
     * have one; view callbacks run there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //返回结果
            if (msg.what == 1){//1.返回结果 数据处理
                // A parse error, a null reply or a missing code throws inside this try and becomes
                // a fail call with a fixed message.
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    loveInfoResult = gson.fromJson(json, LoveInfoResult.class);
                    if(loveInfoResult.code.equals("0")){
                        friendsInfoView.getFriendsInfo(loveInfoResult);
                    }else if(loveInfoResult.code.equals("888")){
                        friendsInfoView.reLogin();
                    }else{
                        friendsInfoView.fail(loveInfoResult.msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    friendsInfoView.fail("数据异常");
                }
            } else if (msg.what == 2){//2.返回结果 数据处理
                // Friend-request replies decode as CurrencyResult and reach addFriends only when
                // the code is "0".
                try {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if(currencyResult.code.equals("0")){
                        friendsInfoView.addFriends(currencyResult);
                    }else if(currencyResult.code.equals("888")){
                        friendsInfoView.reLogin();
                    }else{
                        friendsInfoView.fail(currencyResult.msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    friendsInfoView.fail("数据异常");
                }
            }
            super.handleMessage(msg);
        }
    };



    /**
     * reLogin is inherited from BaseView; fail is reached for non-zero codes and for decode
     * errors, but not for network failures.
     */
    public interface FriendsInfoView extends BaseView {
        void getFriendsInfo(LoveInfoResult loveInfoResult);
        void addFriends(CurrencyResult currencyResult );
        void fail(String info);
    }


    /**
     * 获取朋友更多信息
     */
    public void getFriendsInfo(String uid,String token){
        try {
            Map<String, String> map = new HashMap<>();
            // Only the target uid goes in the body; the token is passed separately.
            map.put("uid", uid);
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://backend.example/meet/info",
                    json, token, new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // The what value 1 selects the LoveInfoResult branch.
                            message.what = 1;
                            handler.sendMessage(message);
                            return null;
                        }

                        @Override
                        public void onFailure(String json) {
                            // Only logs; no message is posted, so the view is not told about
                            // transport failures of this request.
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                        }
                    });
        } catch (Exception e) {
            // Catches synchronous errors from building or submitting the request; they are only
            // printed.
            e.printStackTrace();
        }
    }


    /**
     * 添加好友
     */
    public void addFriends(String friendID,String type,String token){
        try {
            Map<String, String> map = new HashMap<>();
            // friendID is sent as to_id, and type passes through unchanged; the presenter checks
            // neither value.
            map.put("to_id", friendID);
            map.put("type",type);

            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://backend.example/friend/add",
                    json, token, new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);
                            Message message = new Message();
                            message.obj = json;
                            // The what value 2 routes the reply to the CurrencyResult branch.
                            message.what = 2;
                            handler.sendMessage(message);
                            return null;
                        }

                        @Override
                        public void onFailure(String json) {
                            // As with getFriendsInfo, a failed friend request is logged and the
                            // view gets no callback.
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
