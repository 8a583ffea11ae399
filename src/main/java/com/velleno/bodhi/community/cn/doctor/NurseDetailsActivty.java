/*
 * Shows one task's details and lets the logged-in user accept it; the task is either a rider
 * (errand) task or a nurse (escort) task, chosen by the "type" extra. initVar reads the extras and
 * builds the presenter, initView binds the views, and initAttr fetches the details using the token
 * of the stored "User" object. The presenter answers through getRiderDetails or getNurseDetails,
 * which fill the same shared views with different labels. The button calls the matching accept
 * method, and a successful accept triggers a refetch so the screen follows the server status.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.NurseDetailsResult;
import com.velleno.bodhi.community.cn.entity.RiderDetailsResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.NurseDetailsPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the presenter's view: each NurseDetailsView callback redraws part of this screen.
 */
public class NurseDetailsActivty extends ToolsActivity implements NurseDetailsPresenter.NurseDetailsView {
    TextView title;
    TextView name;
    TextView price;
    TextView stop_time;
    TextView start_address;
    TextView stop_adress;
    TextView type;
    TextView getpeople;
    TextView phone;
    TextView money;
    TextView details;
    TextView button;


    NurseDetailsPresenter nurseDetailsPresenter;
    /**
     * "0" selects the rider calls and "1" the nurse calls; any other value fetches nothing and
     * leaves the button without effect.
     */
    String typeDetails;
    /**
     * Task id passed to every presenter call, for both fetch and accept.
     */
    String id;
    String status;

    LinearLayout nurse_details_bg;
    ImageView pic;
    TextView beizhu;
    TextView paotui;
    TextView time;

    @Override
    public void initVar() {
        nurseDetailsPresenter = new NurseDetailsPresenter(this);
        typeDetails = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        status = getIntent().getStringExtra("status");
    }

    @Override
    public void initView() {
        title = (TextView) findViewById(R.id.title);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        stop_time = (TextView) findViewById(R.id.stop_time);
        start_address = (TextView) findViewById(R.id.start_address);
        stop_adress = (TextView) findViewById(R.id.stop_adress);
        type = (TextView) findViewById(R.id.type);
        getpeople = (TextView) findViewById(R.id.getpeople);
        phone = (TextView) findViewById(R.id.phone);
        money = (TextView) findViewById(R.id.money);
        details = (TextView) findViewById(R.id.details);
        button = (TextView) findViewById(R.id.button);
        nurse_details_bg = (LinearLayout) findViewById(R.id.nurse_details_bg);
        pic = (ImageView) findViewById(R.id.pic);
        beizhu = (TextView) findViewById(R.id.beizhu);
        paotui = (TextView) findViewById(R.id.paotui);
        time = (TextView) findViewById(R.id.time);
    }

    @Override
    public void initAttr() {
        // Hidden by default; only getNurseDetails makes it visible.
        stop_time.setVisibility(View.GONE);
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        if (loginResult != null) {
            // Relies on initVar having already set typeDetails and id.
            if (typeDetails.equals("0")) {
                title.setText("跑腿详情");
                nurseDetailsPresenter.getRiderDetails(id, loginResult.data.token);
            } else if (typeDetails.equals("1")) {
                title.setText("陪护详情");
                nurseDetailsPresenter.getNurseDetails(id, loginResult.data.token);
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void initAction() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is read again at click time, so a login made after the screen
                // opened is used.
                final LoginResult loginResult = (LoginResult) SpUtils.getObject(NurseDetailsActivty.this, "User");
                if (loginResult != null) {
                    if (typeDetails.equals("0")) {
                        nurseDetailsPresenter.getRiderOrder(id, loginResult.data.token);
                    } else if (typeDetails.equals("1")) {
                        nurseDetailsPresenter.getNurseOrder(id, loginResult.data.token);
                    }
                } else {
                    Intent intent = new Intent(NurseDetailsActivty.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void getRiderDetails(RiderDetailsResult riderDetailsResult) {
        title.setText("跑腿详情");
        // The shown price excludes the deposit: money "3000" and goods_money "2000" give 1000,
        // which getPrice turns into "10". Both strings are parsed as int.
        price.setText("￥" + getPrice(Integer.valueOf(riderDetailsResult.data.money) - Integer.valueOf(riderDetailsResult.data.goods_money) + ""));
        stop_time.setVisibility(View.GONE);
        stop_adress.setText("送达地址："+riderDetailsResult.data.to_address);
        // Appending "000" turns the server's seconds into the milliseconds that getData expects,
        // e.g. "60" becomes 60000 ms.
        time.setText("约定时间：" + getData(riderDetailsResult.data.from_at + "000"));
        if (TextUtils.isEmpty(riderDetailsResult.data.remark)) {
            beizhu.setVisibility(View.VISIBLE);
        } else {
            beizhu.setText("备注：" + riderDetailsResult.data.remark);
            beizhu.setVisibility(View.VISIBLE);
        }
        // ride_type "1" is a plain errand with no deposit; "2" is a purchase that shows its
        // deposit; any other value is handled as the third kind, which also hides the delivery
        // address.
        if(riderDetailsResult.data.ride_type.equals("1")){
            money.setVisibility(View.GONE);
            name.setText("跑腿内容："+riderDetailsResult.data.goods_name);
            type.setText("跑腿类型：普通跑腿");
            start_address.setText("取件地址："+riderDetailsResult.data.from_address);
            getpeople.setText("收货人："+riderDetailsResult.data.to_name);
            phone.setText("联系电话："+riderDetailsResult.data.to_phone);
        }else if(riderDetailsResult.data.ride_type.equals("2")){
            money.setVisibility(View.VISIBLE);
            name.setText("代买内容："+riderDetailsResult.data.goods_name);
            type.setText("跑腿类型：代买");
            start_address.setText("指定地址："+riderDetailsResult.data.from_address);
            getpeople.setText("联系人："+riderDetailsResult.data.form_name);
            phone.setText("联系电话："+riderDetailsResult.data.from_phone);
            money.setText("代买押金：￥"+getPrice(riderDetailsResult.data.goods_money));
        }else{
            money.setVisibility(View.VISIBLE);
            stop_adress.setVisibility(View.GONE);
            name.setText("代办内容："+riderDetailsResult.data.goods_name);
            type.setText("跑腿类型：代办");
            start_address.setText("指定地址："+riderDetailsResult.data.from_address);
            getpeople.setText("联系人："+riderDetailsResult.data.form_name);
            phone.setText("联系电话："+riderDetailsResult.data.from_phone);
            money.setText("代办押金：￥"+getPrice(riderDetailsResult.data.goods_money));
        }
        // Status "2" means still open, so contact details stay hidden and the button is enabled;
        // any other status reveals the contacts and disables the button.
        if (riderDetailsResult.data.status.equals("2")) {
            getpeople.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            button.setText("接任务");
            button.setEnabled(true);
        }else{
            getpeople.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
            button.setText("任务已接");
            button.setEnabled(false);
        }
        // An empty pic falls back to the bundled image; otherwise it is treated as a path relative
        // to the uploads host.
        if (TextUtils.isEmpty(riderDetailsResult.data.pic)) {
            pic.setImageResource(R.mipmap.qishou_bg1);
        } else {
            setImage(pic, "https://images.example/uploads/"+riderDetailsResult.data.pic, 0);
        }
        details.setText(R.string.rider_ntice);
    }

    @Override
    public void getNurseDetails(NurseDetailsResult nurseDetailsResult) {
        title.setText("陪护详情");
        // The nurse view reuses the rider fields with other labels: start_address holds the end
        // time, stop_adress holds the pick-up flag and type holds the meeting address.
        stop_time.setVisibility(View.VISIBLE);
        time.setVisibility(View.GONE);
        money.setVisibility(View.GONE);
        paotui.setVisibility(View.GONE);
        name.setText(nurseDetailsResult.data.hospital_name);
        price.setText("￥" + getPrice(nurseDetailsResult.data.money));
        stop_time.setText("陪护开始时间：" + getData(nurseDetailsResult.data.start_at + "000"));
        start_address.setText("陪护结束时间：" + getData(nurseDetailsResult.data.end_at + "000"));
        // Only "1" counts as pick-up; every other value is shown as no.
        if (nurseDetailsResult.data.pick_up.equals("1")) {
            stop_adress.setText("是否接送：是");
        }else{
            stop_adress.setText("是否接送：否");
        }
        type.setText("对接地址：" + nurseDetailsResult.data.address);
        getpeople.setText("联系人：" + nurseDetailsResult.data.name);
        phone.setText("联系电话：" + nurseDetailsResult.data.phone);
        if (TextUtils.isEmpty(nurseDetailsResult.data.intro)) {
            beizhu.setVisibility(View.VISIBLE);
        } else {
            beizhu.setText("备注：" + nurseDetailsResult.data.intro);
            beizhu.setVisibility(View.VISIBLE);
        }
        // Same open/taken rule as the rider view: "2" hides contacts and enables accepting.
        if (nurseDetailsResult.data.status.equals("2")) {
            getpeople.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            button.setText("接任务");
            button.setEnabled(true);
        }else{
            getpeople.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
            button.setText("任务已接");
            button.setEnabled(false);
        }
        // Nurse tasks always show the bundled image.
        pic.setImageResource(R.mipmap.qishou_bg1);
        details.setText(R.string.nurse_ntice);
    }

    @Override
    public void getRiderOrder(CurrencyResult currencyResult) {
        // Updates the UI at once and disables the button so it cannot be tapped again while the
        // refetch runs.
        button.setText("任务已接");
        button.setEnabled(false);
        getpeople.setVisibility(View.VISIBLE);
        phone.setVisibility(View.VISIBLE);
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        if (loginResult != null) {
            // Refetching redraws every field from the server's new status, which also corrects the
            // optimistic button state above.
            nurseDetailsPresenter.getRiderDetails(id, loginResult.data.token);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void getNurseOrder(CurrencyResult currencyResult) {
        button.setText("任务已接");
        button.setEnabled(false);
        getpeople.setVisibility(View.VISIBLE);
        phone.setVisibility(View.VISIBLE);
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        if (loginResult != null) {
            // Same refetch as getRiderOrder, but for nurse details.
            nurseDetailsPresenter.getNurseDetails(id, loginResult.data.token);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void fail(String msg) {
        // Presenter errors reach the user only as a toast; the screen keeps whatever it last
        // showed.
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        // Opens login without finishing this activity, so going back returns here.
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public int setLayout() {
        return R.layout.activty_nurse_details;
    }

    // Amounts arrive in cents; shown in yuan.
    @Override
    public String getPrice(String price) {
        // Exact division by 100 always terminates, so no rounding mode is needed: "1250" gives
        // "12.5" and "5" gives "0.05".
        BigDecimal bigDecimal = new BigDecimal(price);
        BigDecimal bigDecimal1 = new BigDecimal(100);
        return bigDecimal.divide(bigDecimal1).toString();
    }

    // Expects a timestamp in milliseconds.
    public String getData(String time) {
        // A new formatter on each call, using the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The input must be a whole number of milliseconds, since Long.parseLong accepts no
        // decimals or spaces.
        Date date = new Date(Long.parseLong(time));
        return sdf.format(date);
    }
}
