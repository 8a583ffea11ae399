/*
 * Runs checkout for one order. initVar reads the order id, type, creation time and amount from the
 * Intent. initAttr shows the amount, starts a countdown and asks PayPresenter for an order token,
 * which arrives through getOrderToken. The button sends both the saved user token and that order
 * token to OrderPay. The presenter answers through Pay, which navigates at once, or Paid, which
 * runs Alipay's PayTask on a worker thread and reports to mHandler, whose message 1 navigates the
 * same way.
 */
package com.velleno.bodhi.community.cn.home;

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
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.OrderPayResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.PayView;
import com.velleno.bodhi.community.cn.presenter.impl.PayPresenter;
import com.velleno.bodhi.community.cn.travel.TravelListActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class PayActivity extends ToolsActivity implements PayView {
    /**
     * Order type code from the Intent. It picks the page opened after payment: "9" goes to the
     * travel list, and "1" and "3" to "8" go to web order pages.
     */
    String Ordertype;
    String money;

    TextView time, price, button;

    LinearLayout paid, balance;

    ImageView paid_s, balance_s;

    /**
     * Payment method code sent to OrderPay. It is "2" after tapping the paid row, "5" after
     * tapping the balance row, and null until either is tapped.
     */
    String payType;

    private PayPresenter payPresenter;

    /**
     * Order token set by getOrderToken. It stays null until that callback arrives, and the button
     * refuses to pay while it is null.
     */
    LoginResult mResult;

    String order_id;

    /**
     * Order creation time as an epoch-millisecond string; the payment deadline is this plus
     * fifteen minutes.
     */
    String createTime;

    /**
     * Built while the activity is constructed on the main thread, so results posted from the
     * payment thread are handled where views may be touched. Message 1 carries an Alipay result
     * map; message 2 is one countdown tick.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultStatus = result.get("resultStatus");
                    Log.i("PayActivity", resultStatus);
                    // "9000" is reported as success and "6001" as cancelled, and any other status
                    // counts as failure. Whatever the status, the code below then navigates away.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showMessage("支付成功");
                    } else if ("6001".equals(resultStatus)) {
                        ToastUtil.showMessage("您取消了支付");
                    } else {
                        ToastUtil.showMessage("支付失败");
                    }
                    if (Ordertype.equals("9")) {
                        Intent intent = new Intent(PayActivity.this, TravelListActivity.class);
                        intent.putExtra("Title", "0");
                        startActivity(intent);
                        finish();
                    } else {
                        // Type "2" and any unlisted code leave url empty, and that empty Url is
                        // still passed to WebViewActivity.
                        String url = "";
                        if (Ordertype.equals("1")) {
                            url = "https://shop.example/html/gxf/html/healthHousekeeper/accompanyOrder.html?status=2";
                        } else if (Ordertype.equals("2")) {

                        } else if (Ordertype.equals("3")) {
                            url = "https://shop.example/html/zwm/html/goods/order_list.html?status=2";
                        } else if (Ordertype.equals("4")) {
                            url = "https://shop.example/html/mx/html/wonderfulActivity/myLeisure.html?status=2";
                        } else if (Ordertype.equals("5")) {
                            url = "https://shop.example/html/mx/html/helpEach/myrelease.html?status=1";
                        } else if (Ordertype.equals("6")) {
                            url = "https://shop.example/html/mx/html/legwork/myorder.html?status=2";
                        } else if (Ordertype.equals("7")) {
                            url = "https://shop.example/html/zwm/html/examine/order_list.html?status=2";
                        } else if (Ordertype.equals("8")) {
                            url = "https://shop.example/html/zwm/html/market/order_list.html?status=2";
                        }
                        Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 2) {
                // The deadline is createTime + 900000 ms. With createTime 1000000 and now 1060000,
                // 840000 ms remain and the text reads 14:00. Each tick re-posts itself a second
                // later until the deadline passes, then shows 00:00 and stops.
                if (System.currentTimeMillis() < Long.valueOf(createTime) + 15 * 60 * 1000) {
                    long l = Long.valueOf(createTime) + 15 * 60 * 1000 - System.currentTimeMillis();
                    time.setText("剩余支付时间：" + longToDate(l));
                    mHandler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    time.setText("剩余支付时间：" + "00:00");
                }
            }
        }
    };

    @Override
    public void initVar() {
        order_id = getIntent().getStringExtra("Order");
        Ordertype = getIntent().getStringExtra("Type");
        createTime = getIntent().getStringExtra("Time");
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
        // The first tick fires after one second, and each tick schedules the next.
        mHandler.sendEmptyMessageDelayed(2, 1000);
        // money must parse as a number: "12.5" is shown as "12.50", while a null or non-numeric
        // value throws here.
        double p = Double.valueOf(money);
        price.setText(String.format("%.2f", p));
        // This local shadows the mResult field, which stays empty until getOrderToken fills it.
        // The saved user's token is used here only to request the order token.
        LoginResult mResult = (LoginResult) SpUtils.getObject(PayActivity.this, "User");
        if (mResult != null) {
            payPresenter.getOrderToken(mResult.data.token, order_id, Ordertype);
        } else {
            Intent intent = new Intent(PayActivity.this, LoginActivity.class);
            startActivity(intent);
        }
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
                // The checks run in order: a payment method must be chosen, a saved user must
                // exist, and the order token must already have arrived.
                if (TextUtils.isEmpty(payType)) {
                    ToastUtil.showMessage("请选择支付类型");
                    return;
                }
                LoginResult result = (LoginResult) SpUtils.getObject(PayActivity.this, "User");
                if (result != null) {
                    if (mResult != null) {
                        // result.data.token is the logged-in user's token; mResult.data.token is
                        // the order token from getOrderToken.
                        payPresenter.OrderPay(result.data.token, order_id, Ordertype, payType, mResult.data.token);
                    } else {
                        ToastUtil.showMessage("支付token为空");
                    }
                } else {
                    Intent intent = new Intent(PayActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activty_pay;
    }

    @Override
    public void getOrderToken(LoginResult result) {
        mResult = result;
    }

    @Override
    public void Pay(LunboResult lunboResult) {
        ToastUtil.showMessage("支付成功");
        if (Ordertype.equals("9")) {
            Intent intent = new Intent(PayActivity.this, TravelListActivity.class);
            intent.putExtra("Title", "0");
            startActivity(intent);
            finish();
        } else {
            String url = "";
            if (Ordertype.equals("1")) {
                url = "https://shop.example/html/gxf/html/healthHousekeeper/accompanyOrder.html?status=2";
            } else if (Ordertype.equals("2")) {

            } else if (Ordertype.equals("3")) {
                url = "https://shop.example/html/zwm/html/goods/order_list.html?status=2";
            } else if (Ordertype.equals("4")) {
                url = "https://shop.example/html/mx/html/wonderfulActivity/myLeisure.html?status=2";
            } else if (Ordertype.equals("5")) {
                url = "https://shop.example/html/mx/html/helpEach/myrelease.html?status=1";
            } else if (Ordertype.equals("6")) {
                url = "https://shop.example/html/mx/html/legwork/myorder.html?status=2";
            } else if (Ordertype.equals("7")) {
                url = "https://shop.example/html/zwm/html/examine/order_list.html?status=2";
            } else if (Ordertype.equals("8")) {
                url = "https://shop.example/html/zwm/html/market/order_list.html?status=2";
            }
            Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
            intent.putExtra("Url", url);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void Paid(OrderPayResult result) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> payResult = alipay.payV2(result.data.sign, true);
                System.out.println(payResult.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = payResult;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        Intent intent = new Intent(PayActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Converts a millisecond timestamp string to year/month/day hour:minute in the default time
     * zone. It throws on non-numeric input.
     */
    public String getData(String data) {
        SimpleDateFormat Format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date(Long.parseLong(data));
        String updateTime = Format.format(date);
        return updateTime;
    }

    /**
     * Formats a span of milliseconds by treating it as an epoch instant and keeping only minutes
     * and seconds. In a zone with a whole-hour offset, 840000 gives "14:00". The span here never
     * exceeds fifteen minutes, so the missing hour field loses nothing.
     */
    public static String longToDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
        String da = sf.format(date);
        return da;
    }
}
