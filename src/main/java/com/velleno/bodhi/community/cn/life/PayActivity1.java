/*
 * Pays for a course order with either Alipay or the account balance. Tapping one of two rows sets
 * the pay type. The button then checks for a stored login and posts an order-create request
 * carrying the course id and pay type. The reply goes to a Handler; for Alipay it parses the
 * signed order and runs the blocking SDK call on a new thread, whose outcome comes back to the
 * same Handler, while for balance it reports the result and closes. The PayView callbacks offer a
 * second route into the same Alipay and success steps.
 */
package com.velleno.bodhi.community.cn.life;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.OrderPayResult;
import com.velleno.bodhi.community.cn.entity.PayResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.PayView;
import com.velleno.bodhi.community.cn.presenter.impl.PayPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PayActivity1 extends ToolsActivity implements PayView {
    /**
     * Course id from the launching intent; it is sent as c_id and passed on as id to the details
     * screen after payment.
     */
    String order_id;
    /**
     * Null until a row is tapped, then "2" for Alipay or "5" for balance. The same value later
     * becomes msg.arg1 and selects the reply parser.
     */
    String payType;
    TextView button;
    LinearLayout paid;
    LinearLayout balance;
    ImageView paid_s;
    ImageView balance_s;

    String money;
    TextView time;
    TextView price;
    private PayPresenter payPresenter;

    @Override
    public void initVar() {
        order_id = getIntent().getStringExtra("Order");
        money = getIntent().getStringExtra("Money");
        payPresenter = new PayPresenter(this);
    }

    @Override
    public void initView() {
        time = findViewById(R.id.time);
        price = findViewById(R.id.price);
        paid = findViewById(R.id.paid);
        balance = findViewById(R.id.balance);
        paid_s = findViewById(R.id.paid_s);
        balance_s = findViewById(R.id.balance_s);
        button = findViewById(R.id.button);
    }

    @Override
    public void initAttr() {
        // The amount is shown exactly as it arrived in the intent, with no formatting.
        price.setText(money);
        time.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initAction() {
        paid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "2";
                paid_s.setImageResource(R.mipmap.pay_select);
                balance_s.setImageResource(R.mipmap.pay_select_f);

            }
        });

        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "5";
                balance_s.setImageResource(R.mipmap.pay_select);
                paid_s.setImageResource(R.mipmap.pay_select_f);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty also covers the null state before any row has been tapped.
                if (TextUtils.isEmpty(payType)) {
                    ToastUtil.showMessage("请选择支付类型");
                } else {
                    LoginResult loginResult = (LoginResult) SpUtils.getObject(PayActivity1.this, "User");
                    if (loginResult != null) {
                        // Only a non-null stored login sends the order, using its token; otherwise
                        // the login screen opens and no request goes out.
                        bugVideo(order_id, payType,loginResult.data.token);
                    } else {
                        Intent intent = new Intent(PayActivity1.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    public void getOrderToken(LoginResult loginResult) {
        // Only the no-login case acts here, by opening the login screen.
        LoginResult loginResult1 = (LoginResult) SpUtils.getObject(PayActivity1.this, "User");
        if (loginResult1 != null) {
        } else {
            Intent intent = new Intent(PayActivity1.this, LoginActivity.class);
            startActivity(intent);
        }

    }


    @Override
    public void Pay(LunboResult lunboResult) {
        // Success path: toast, open the details screen for this order id, and close this screen.
        ToastUtil.showMessage("支付成功");
        Intent intent = new Intent(PayActivity1.this, VideoDetailsActivity.class);
        intent.putExtra("id", order_id);
        startActivity(intent);
        finish();
    }

    @Override
    public void Paid(OrderPayResult orderPayResult) {

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result map
        // returns as a what=1 message for the Handler to act on.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask(PayActivity1.this);
                Map<String, String> result = alipay.payV2(orderPayResult.data.sign, true);
                System.out.println(result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };


        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {

        Intent intent = new Intent(PayActivity1.this, LoginActivity.class);
        startActivity(intent);

    }

    @Override
    public int setLayout() {
        return R.layout.activty_pay;
    }

    /**
     * what=1 carries an Alipay result. what=3 carries the order-create JSON, with arg1 holding the
     * pay type that picks the parser. what=4 says that creating the order failed on the network.
     */
    private Handler mHandler = new Handler() {
        // Created by the no-argument constructor while the activity is constructed, so it is bound
        // to that thread's looper. Messages from the pay thread and the network callbacks are
        // therefore handled on that thread.
        @Override
        public void handleMessage(Message msg) {
            // Any status other than 9000 counts as failure, with 6001 reported as a user cancel.
            // For example, 6001 shows the cancel toast. Whatever the status, the details screen
            // then opens and this activity closes.
            if (msg.what == 1) {
                try {
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    String resultInfo = payResult.get("resultStatus");
                    Log.i("PayActivity", resultInfo);
                    String resultStatus = null;
                    resultStatus = "支付成功";
                    String result = "";
                    if (!TextUtils.equals(resultInfo, "9000")) {

                        if (TextUtils.equals(resultInfo, "6001")) {
                            result = "您取消了支付";
                        } else {
                            result = "支付失败";
                        }

                    } else {
                        result = resultStatus;
                    }

                    ToastUtil.showMessage(result);

                    Intent intent = new Intent(PayActivity1.this, VideoDetailsActivity.class);
                    intent.putExtra("id", order_id);
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    // An exception anywhere in the block above is only printed, so the user stays
                    // on this screen with no toast.
                    e.printStackTrace();

                }

            }else if(msg.what==3){
                String json=(String)msg.obj;
                int type=msg.arg1;
                if(type==2){ //支付宝付款
                    Gson gson = new Gson();
                     // The parsed reply is stored in the field so the runnable below can read its
                     // sign from the worker thread.
                     orderPayResult = gson.fromJson(json, OrderPayResult.class);
                    // Code 0 starts the Alipay flow, 888 sends the user to log in, and anything
                    // else shows the server message.
                    if (orderPayResult.code.equals("0")) {
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {

                                PayTask alipay = new PayTask(PayActivity1.this);
                                Map<String, String> result = alipay.payV2(orderPayResult.data.sign, true);
                                System.out.println(result.toString());
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }else if (orderPayResult.code.equals("888")) {
                        Intent intent = new Intent(PayActivity1.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.showMessage(orderPayResult.msg);
                    }
                }else if(type==5){
                    // Balance payment has no SDK step: code 0 means paid, and the screen closes
                    // without opening the details screen.
                    Gson gson = new Gson();
                    LunboResult lunboResult = gson.fromJson(json, LunboResult.class);
                    if (lunboResult.code.equals("0")) {
                        ToastUtil.showMessage("支付成功");
                        finish();
                    }else if (lunboResult.code.equals("888")) {
                        Intent intent = new Intent(PayActivity1.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.showMessage(lunboResult.msg);
                    }
                }
            }else if(msg.what==4){
                // Reached when the order-create request reports failure, carrying no payload.
                ToastUtil.showMessage("网络异常");
            }
        }
    };
    /**
     * Written by the what=3 branch and read by the pay runnable on its worker thread.
     */
    OrderPayResult orderPayResult;

    /**
     * Parses epoch milliseconds from a string and formats them as year/month/day hour:minute in
     * the device time zone. For example, "0" gives 1970/01/01 00:00 under UTC. A non-numeric
     * string makes parseLong throw NumberFormatException.
     */
    public String  getData(String data) {
        long timeD = Long.parseLong(data);
        Date date = new Date(timeD);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
         return sdf.format(date);

    }

    /**
     * Treats the value as epoch milliseconds and keeps only minutes and seconds. Under a
     * whole-hour time zone offset, 90000 gives 01:30, and spans of an hour or more wrap, so
     * 3600000 gives 00:00.
     */
    public static String longToDate(long currentTime) {
        Date date = new Date(currentTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        String dateString = dateFormat.format(date);
        return dateString;
    }
    /**
     * Sends {c_id, pay_method} as JSON together with the token. Both outcomes are routed through
     * mHandler: what=4 on failure, or what=3 with the raw reply on success.
     */
    public void bugVideo(String id,String type,String token) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("c_id", id);
            map.put("pay_method", type);
            String json1 = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/course/create", json1,token, new DataBackInterFace() {
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    mHandler.sendEmptyMessage(4);
                }
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    // type is "2" or "5" as set by the row listeners, so valueOf yields the branch
                    // selector that the Handler reads; a non-numeric type would throw here.
                    msg.arg1= Integer.valueOf(type);
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                    return null;
                }
            });
        } catch (Exception e) {
            // Errors while building or posting the request are printed, and no message reaches the
            // Handler.
            e.printStackTrace();
        }
    }


}
