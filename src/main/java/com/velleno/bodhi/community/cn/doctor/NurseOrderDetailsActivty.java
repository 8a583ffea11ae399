/*
 * Shows the details of one order, picked by the "type" and "id" intent extras: type "0" loads an
 * errand (rider) order, and any other value loads a nurse order together with its comment.
 * initAttr reads the saved "User" login and asks the presenter for data. The presenter answers
 * through getRiderDetails, getNurseDetails and getComment, which fill the views and attach click
 * handlers. The rider actions (confirm pickup or arrival, and finish with a code through
 * OverIDDialog) go back through the same presenter, and its getSomething and overOrder callbacks
 * reload the rider details. Server timestamps arrive as second counts and get "000" appended to
 * become milliseconds.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.NurseOrderDetailsAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.NurseDetailsResult;
import com.velleno.bodhi.community.cn.entity.NurseOrderCommentResult;
import com.velleno.bodhi.community.cn.entity.RiderDetailsResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.NurseOrderDetailsPresenter;
import com.velleno.bodhi.community.cn.ui.GridDividerItemDecoration;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Acts as the presenter's view, so every server reply lands in one of the overridden callbacks
 * below; it is also registered as the picture adapter's item listener, but onItemClick does
 * nothing.
 */
public class NurseOrderDetailsActivty extends ToolsActivity implements NurseOrderDetailsPresenter.NurseOrderDetailsView, NurseOrderDetailsAdapter.OnItemClickListener {
    TextView comment;
    TextView comment_time;
    LinearLayout comment_ll;
    LinearLayout get_time_ll;
    TextView price_tv1;
    TextView price1;
    LinearLayout from_ll;
    TextView adress_from;
    TextView adress;

    TextView start_time;
    TextView stop_time;

    TextView type_tv;
    TextView type;
    TextView content_tv;
    TextView content;
    TextView order_id;
    TextView create_time;
    TextView get_time;
    TextView complaint;
    LinearLayout complaint_ll;
    TextView button;
    TextView over;
    TextView getSomething;
    TextView status;

    /**
     * Kept as a field so overOrder can tell whether the code dialog is still open when the finish
     * request returns.
     */
    OverIDDialog overIDDialog;

    LinearLayout stop_time_ll;
    TextView price_tv;
    TextView price;
    TextView start_time_tv;

    /**
     * Order id from the "id" extra, reused for the first request and for every rider reload after
     * an action.
     */
    String id;

    public NurseOrderDetailsPresenter nurseOrderDetailsPresenter;

    /**
     * Compared with "0" to choose the rider or nurse flow, and passed on unchanged to
     * NurseDetailsActivty.
     */
    String orderType;

    RecyclerView gridView;
    NurseOrderDetailsAdapter nurseOrderDetailsAdapter;
    /**
     * Replaced, not filled, each time getComment shows pictures.
     */
    List<String> picList = new ArrayList<>();

    TextView get_time_tv;

    TextView order_type;
    LinearLayout order_type_ll;
    TextView goods_price;
    LinearLayout goods_price_ll;
    TextView get_address;
    TextView set_address;
    LinearLayout set_ll;

    @Override
    public int setLayout() {
        return R.layout.activty_nurse_order_details;
    }

    @Override
    public void initVar() {
        // The presenter is created with this activity as its view, so its replies come back to the
        // callbacks below.
        nurseOrderDetailsPresenter = new NurseOrderDetailsPresenter(this);
        // orderType must be non-null before initAttr runs, because initAttr calls equals on it.
        orderType = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");

    }

    @Override
    public void initView() {
        button = (TextView) findViewById(R.id.button);
        over = (TextView) findViewById(R.id.over);
        getSomething = (TextView) findViewById(R.id.getSomething);
        status = (TextView) findViewById(R.id.status);
        price_tv = (TextView) findViewById(R.id.price_tv);
        price = (TextView) findViewById(R.id.price);
        price_tv1 = (TextView) findViewById(R.id.price_tv1);
        price1 = (TextView) findViewById(R.id.price1);
        from_ll = (LinearLayout) findViewById(R.id.from_ll);
        adress_from = (TextView) findViewById(R.id.adress_from);
        adress = (TextView) findViewById(R.id.adress);
        start_time = (TextView) findViewById(R.id.start_time);
        stop_time = (TextView) findViewById(R.id.stop_time);
        stop_time_ll = (LinearLayout) findViewById(R.id.stop_time_ll);
        type_tv = (TextView) findViewById(R.id.type_tv);
        type = (TextView) findViewById(R.id.type);
        content = (TextView) findViewById(R.id.content);
        content_tv = (TextView) findViewById(R.id.content_tv);
        order_id = (TextView) findViewById(R.id.order_id);
        create_time = (TextView) findViewById(R.id.create_time);
        get_time = (TextView) findViewById(R.id.get_time);
        get_time_ll = (LinearLayout) findViewById(R.id.get_time_ll);
        start_time_tv = (TextView) findViewById(R.id.start_time_tv);
        complaint = (TextView) findViewById(R.id.complaint);
        complaint_ll = (LinearLayout) findViewById(R.id.complaint_ll);
        gridView = (RecyclerView) findViewById(R.id.gridView);
        comment = (TextView) findViewById(R.id.comment);
        comment_time = (TextView) findViewById(R.id.comment_time);
        comment_ll = (LinearLayout) findViewById(R.id.comment_ll);

        order_type = (TextView) findViewById(R.id.order_type);
        goods_price = (TextView) findViewById(R.id.goods_price);
        order_type_ll = (LinearLayout) findViewById(R.id.order_type_ll);
        goods_price_ll = (LinearLayout) findViewById(R.id.goods_price_ll);
        get_address = (TextView) findViewById(R.id.get_address);
        set_address = (TextView) findViewById(R.id.set_address);
        set_ll = (LinearLayout) findViewById(R.id.set_ll);
        get_time_tv = (TextView) findViewById(R.id.get_time_tv);
    }

    @Override
    public void initAction() {

    }

    @Override
    public void initAttr() {
        // Both action buttons start hidden, and only getRiderDetails decides which one appears, so
        // the nurse flow never shows them.
        over.setVisibility(View.GONE);
        getSomething.setVisibility(View.GONE);
        // With no stored login no request is sent and LoginActivity opens instead; this screen
        // stays behind it with empty views.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        if (loginResult != null) {
            // over is shown at once here, but getRiderDetails sets both buttons again from the
            // order's status and take_at.
            if (orderType.equals("0")) {
                over.setVisibility(View.VISIBLE);
                nurseOrderDetailsPresenter.getRiderDetails(id, loginResult.data.token);
            } else {
                over.setVisibility(View.GONE);
                // The nurse flow sends two separate requests; details and comment fill different
                // views, so neither reply overwrites the other.
                nurseOrderDetailsPresenter.getNurseDetails(id, loginResult.data.token);
                nurseOrderDetailsPresenter.getComment(id, loginResult.data.token);
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void getRiderDetails(RiderDetailsResult result) {
        from_ll.setVisibility(View.VISIBLE);
        complaint_ll.setVisibility(View.GONE);
        price1.setVisibility(View.GONE);
        price_tv1.setVisibility(View.GONE);
        stop_time_ll.setVisibility(View.VISIBLE);
        // Only status "3" (in delivery) can show an action button: take_at "0" means nothing is
        // picked up yet, so the pickup/arrival button shows; otherwise the finish button shows.
        // Any status other than 3, 4 or 5 leaves the status text and stop_time as they were.
        if (result.data.status.equals("3")) {
            status.setText("订单状态：配送中");
            if (result.data.take_at.equals("0")) {
                getSomething.setVisibility(View.VISIBLE);
                over.setVisibility(View.GONE);
            } else {
                getSomething.setVisibility(View.GONE);
                over.setVisibility(View.VISIBLE);
            }

            if (result.data.ride_type.equals("3")) {
                stop_time.setText("未完成");
            } else {
                stop_time.setText("未送达");
            }
        } else if (result.data.status.equals("4")) {
            status.setText("订单状态：已完成");
            over.setVisibility(View.GONE);
            getSomething.setVisibility(View.GONE);
            // finish_at is in seconds, so appending "000" turns it into milliseconds for getData1,
            // e.g. "1700000000" becomes "1700000000000".
            stop_time.setText(getData1(result.data.finish_at + "000"));
        } else if (result.data.status.equals("5")) {
            status.setText("订单状态：已取消");
            over.setVisibility(View.GONE);
            getSomething.setVisibility(View.GONE);
            if (result.data.ride_type.equals("3")) {
                stop_time.setText("未完成");
            } else {
                stop_time.setText("未送达");
            }
        }
        // take_at "0" stands for no pickup yet; ride_type "3" uses arrival wording instead of
        // pickup wording.
        if (result.data.take_at.equals("0")) {
            if (result.data.ride_type.equals("3")) {
                get_time.setText("尚未到达");
            } else {
                get_time.setText("尚未取件");
            }
        } else {
            get_time.setText(getData1(result.data.take_at + "000"));
        }
        // The errand fee is the total minus the goods money, both parsed as integers; e.g. money
        // "1500" and goods_money "1000" pass "500" to getPrice. A value that is not a whole number
        // makes Integer.valueOf throw NumberFormatException.
        price.setText("￥" + getPrice("" + (Integer.valueOf(result.data.money) - Integer.valueOf(result.data.goods_money))));

        start_time.setText(getData1(result.data.from_at + "000"));
        type_tv.setText("物品名称");
        type.setText(result.data.goods_name);
        content_tv.setText("备注信息");
        content.setText(result.data.remark);
        order_id.setText(result.data.order_no);
        create_time.setText(getData2(result.data.create_at + "000"));
        price_tv.setText("跑腿费用");

        // ride_type "1" is a plain errand with sender and receiver addresses. "2" is a purchase,
        // where the first address row shows to_address and the second shows the
        // form_name/from_phone/from_address contact. Every other value is handled as a task with
        // one address.
        if (result.data.ride_type.equals("1")) {
            goods_price_ll.setVisibility(View.GONE);
            start_time_tv.setText("约取时间");
            order_type.setText("普通跑腿");
            adress_from.setText(result.data.form_name + "    " + result.data.from_phone + "\n" + result.data.from_address);
            adress.setText(result.data.to_name + "    " + result.data.to_phone + "\n" + result.data.to_address);
        } else if (result.data.ride_type.equals("2")) {
            goods_price_ll.setVisibility(View.VISIBLE);
            get_address.setText("代买地址");
            set_address.setText("送达地址");
            start_time_tv.setText("约送时间");
            order_type.setText("代买");
            adress_from.setText(result.data.to_address);
            adress.setText(result.data.form_name + "    " + result.data.from_phone + "\n" + result.data.from_address);
        } else {
            goods_price_ll.setVisibility(View.VISIBLE);
            set_ll.setVisibility(View.GONE);
            get_address.setText("代办地址");
            type_tv.setText("待办事项");
            set_address.setText("");
            start_time_tv.setText("约定时间");
            order_type.setText("代办");
            // This label also decides which confirm message the getSomething click handler shows,
            // since that handler reads the button's text.
            getSomething.setText("确认到达");
            adress_from.setText(result.data.form_name + "    " + result.data.from_phone + "\n" + result.data.from_address);
            get_time_tv.setText("到达时间");
        }

        // Status "4" (finished) marks the goods money as returned; every other status shows the
        // bare amount.
        if (result.data.status.equals("4") ) {
            goods_price.setText("￥" + getPrice(result.data.goods_money) + "（已退回）");
        } else {
            goods_price.setText("￥" + getPrice(result.data.goods_money));
        }

        // The listener captures this result, so reloading replaces it and the newest or_id is
        // always the one sent.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NurseOrderDetailsActivty.this, NurseDetailsActivty.class);
                intent.putExtra("id", result.data.or_id);
                intent.putExtra("type", orderType);
                intent.putExtra("status", "0");
                startActivity(intent);
            }
        });

        over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog calls the presenter through this activity, and overOrder closes it
                // when the reply comes back.
                overIDDialog = new OverIDDialog(NurseOrderDetailsActivty.this, result.data.or_id);
                overIDDialog.show();
            }
        });

        getSomething.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NurseOrderDetailsActivty.this);//先得到构造器
                builder.setTitle("提示"); //设置标题
                // The message follows the clicked button's current label, which is "确认到达" only for
                // task orders.
                TextView textView = (TextView) v;
                if (textView.getText().toString().equals("确认到达")) {
                    builder.setMessage("是否确认到达"); //设置内容
                } else {
                    builder.setMessage("是否确认取件"); //设置内容
                }
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The login is read again at confirm time; if it has gone, nothing is sent
                        // and the dialog just closes.
                        LoginResult loginResult = (LoginResult) SpUtils.getObject(NurseOrderDetailsActivty.this, "User");
                        if (loginResult != null) {
                            nurseOrderDetailsPresenter.getSomething(result.data.or_id, loginResult.data.token);
                        }
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void getNurseDetails(NurseDetailsResult result) {
        from_ll.setVisibility(View.GONE);
        stop_time_ll.setVisibility(View.VISIBLE);
        price1.setVisibility(View.VISIBLE);
        price_tv1.setVisibility(View.VISIBLE);
        order_type_ll.setVisibility(View.GONE);
        goods_price_ll.setVisibility(View.GONE);

        // has_complain takes priority over status: 0 shows the status text and hides the
        // settlement price, while 1, 2 and 3 show a complaint state and keep the settlement price
        // visible. Other values leave the status text unchanged.
        if (result.data.has_complain == 0) {
            price1.setVisibility(View.GONE);
            price_tv1.setVisibility(View.GONE);
            if (result.data.status.equals("3")) {
                status.setText("订单状态：陪护中");
            } else if (result.data.status.equals("4")) {
                status.setText("订单状态：待评价");
            } else if (result.data.status.equals("5")) {
                status.setText("订单状态：已完成");
            } else if (result.data.status.equals("6")) {
                status.setText("订单状态：已取消");
            }
        } else if (result.data.has_complain == 1) {
            status.setText("订单状态：投诉待处理");
        } else if (result.data.has_complain == 2) {
            status.setText("订单状态：投诉通过");
        } else if (result.data.has_complain == 3) {
            status.setText("订单状态：投诉驳回");
        }

        price1.setText("￥" + getPrice(result.data.settlement_money));

        get_time_ll.setVisibility(View.GONE);
        price.setText("￥" + getPrice(result.data.money));
        adress.setText(result.data.name + "    " + result.data.phone + "\n" + result.data.address);

        // The nurse flow formats the service times with getData2 and the creation time with
        // getData1, the reverse of the rider flow.
        start_time.setText(getData2(result.data.start_at + "000"));
        stop_time.setText(getData2(result.data.end_at + "000"));
        type.setText(result.data.reg_no);
        content.setText(result.data.intro);
        order_id.setText(result.data.order_no);
        create_time.setText(getData1(result.data.create_at + "000"));

        // Any complaint shows its row: a pending one (1) gets a fixed label, and the others show
        // the server's complain_result text.
        if (result.data.has_complain > 0) {
            complaint_ll.setVisibility(View.VISIBLE);
            if (result.data.has_complain == 1) {
                complaint.setText("投诉待处理");
            } else {
                complaint.setText(result.data.complain_result);
            }
        } else {
            complaint_ll.setVisibility(View.GONE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NurseOrderDetailsActivty.this, NurseDetailsActivty.class);
                // The nurse flow passes on_id where the rider flow passes or_id.
                intent.putExtra("id", result.data.on_id);
                intent.putExtra("type", orderType);
                intent.putExtra("status", "0");
                startActivity(intent);
            }
        });

    }

    @Override
    public void overOrder(CurrencyResult result) {
        if (overIDDialog != null && overIDDialog.isShowing()) {
            overIDDialog.dismiss();
            LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
            if (loginResult != null) {
                over.setVisibility(View.GONE);
                nurseOrderDetailsPresenter.getRiderDetails(id, loginResult.data.token);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Takes epoch milliseconds as a string and formats them with dashes in the device's default
     * time zone; a non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    public String getData1(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(Long.parseLong(time)));
    }

    /**
     * Same as getData1 but formats with slashes.
     */
    public String getData2(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(new Date(Long.parseLong(time)));
    }

    @Override
    public void getComment(NurseOrderCommentResult result) {
        if (result != null) {
            if (result.data != null && (!TextUtils.isEmpty(result.data.content) || !TextUtils.isEmpty(result.data.pics))) {
                comment_ll.setVisibility(View.VISIBLE);
                comment.setText(result.data.content);
                comment_time.setText("评论时间：" + getData1(result.data.create_at + "000"));

                // A three-column grid; the divider is added only when none exists, so a repeated
                // call does not stack dividers.
                gridView.setLayoutManager(new GridLayoutManager(this, 3));
                if (gridView.getItemDecorationCount() == 0) {
                    gridView.addItemDecoration(new GridDividerItemDecoration(this));
                }
                // Pictures arrive comma-separated; a comment without pictures has none to show.
                // Arrays.asList returns a fixed-size list.
                picList = TextUtils.isEmpty(result.data.pics) ? new ArrayList<String>() : Arrays.asList(result.data.pics.split(","));
                // A new adapter is built on each call instead of updating the old one, so it is
                // passed the new picList.
                nurseOrderDetailsAdapter = new NurseOrderDetailsAdapter(this, picList);
                gridView.setAdapter(nurseOrderDetailsAdapter);
                nurseOrderDetailsAdapter.notifyDataSetChanged();
                nurseOrderDetailsAdapter.setOnItemClickListener(this);
            }
        }

    }

    @Override
    public void getSomething(CurrencyResult result) {
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        if (loginResult != null) {
            nurseOrderDetailsPresenter.getRiderDetails(id, loginResult.data.token);
        }
    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
