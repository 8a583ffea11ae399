/*
 * Shows one health-monitoring record. The record id from the launching Intent is sent, with the
 * token of the user saved by SpUtils under "User", to HealthDetailsPresenter. The presenter
 * answers through the HealthDetailsView callbacks, which fill the title, time, content and reply
 * text and a grid of pictures. A request that needs a new login ends in reLogin, which opens
 * LoginActivity; any other error is shown as a toast.
 */
package com.velleno.bodhi.community.cn.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.HealthDetailsAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HealthDetailsResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.HealthDetailsPresenter;
import com.velleno.bodhi.community.cn.ui.MyGridView;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康监测管家详情
 */
public class HealthDetailsActivity extends ToolsActivity implements HealthDetailsPresenter.HealthDetailsView {

    @Override
    public int setLayout() {
        return R.layout.activity_health_details;
    }

    private HealthDetailsPresenter healthDetailsPresenter;
    /**
     * Record id read from the "id" extra and passed unchanged to the presenter; it is null when
     * the extra is missing.
     */
    private String id;
    private TextView type;
    private TextView time;
    private TextView content;
    /**
     * A text view shown in place of the grid when the record has no pictures.
     */
    private TextView img;
    private TextView reply;
    private MyGridView gridView;
    private HealthDetailsAdapter healthDetailsAdapter;

    @Override
    public void initVar() {
        healthDetailsPresenter = new HealthDetailsPresenter(this);
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initView() {
        type = (TextView) findViewById(R.id.type);
        time = (TextView) findViewById(R.id.time);
        content = (TextView) findViewById(R.id.content);
        img = (TextView) findViewById(R.id.img);
        reply = (TextView) findViewById(R.id.reply);
        gridView = (MyGridView) findViewById(R.id.gridView);
    }

    @Override
    public void initAttr() {
        // The adapter is attached before the request is sent, so the response only has to hand it
        // data.
        healthDetailsAdapter = new HealthDetailsAdapter(this);
        gridView.setAdapter(healthDetailsAdapter);
        LoginResult result = (LoginResult) SpUtils.getObject(this, "User");
        // Uses id from initVar and the views found in initView, so both must already have run; the
        // token comes from the saved login.
        healthDetailsPresenter.getHealthDetails(id, result.data.token);
    }

    @Override
    public void initAction() {

    }

    @Override
    public void getHealthDetails(HealthDetailsResult healthDetailsResult) {
        type.setText(healthDetailsResult.data.title);
        // create_at holds seconds, and appending "000" turns it into milliseconds (for example
        // "12" becomes "12000") before it is formatted as "yyyy-MM-dd HH:mm".
        time.setText(stampToDate(healthDetailsResult.data.create_at + "000", "yyyy-MM-dd HH:mm"));
        content.setText(healthDetailsResult.data.content);

        // A re_at of "0" means no reply yet, so a fixed waiting text is shown instead of
        // re_content.
        if (healthDetailsResult.data.re_at.equals("0")) {
            reply.setText("医师尚未回复");
        } else {
            reply.setText(healthDetailsResult.data.re_content);
        }

        // The names are comma-separated: "a.jpg,b.jpg" gives two entries. An empty pic gives a
        // single empty entry, which the check below treats as having no pictures.
        String[] pic = healthDetailsResult.data.pic.split(",");
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(pic[0])) {
            gridView.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
        }
        // Each file name gets the upload base path, giving one full image URL per grid cell.
        for (String s : pic) {
            list.add("https://uploads.example/uploads/" + s);
            System.out.println("数据：https://uploads.example/uploads/" + s);
        }
        healthDetailsAdapter.setData(list);
        healthDetailsAdapter.notifyDataSetChanged();

    }

    @Override
    public void sendMessage(CurrencyResult currencyResult) {

    }

    @Override
    public void fail(String error) {
        // Shows the presenter's error text.
        ToastUtil.showMessage(error);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
