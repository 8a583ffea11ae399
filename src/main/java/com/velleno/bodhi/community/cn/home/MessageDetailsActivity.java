/*
 * Displays one notice. initVar reads the notice id and builds the presenter that initView then
 * uses, so initVar has to run first. The presenter answers through getMessageDetails, fail or
 * reLogin, which fill the HTML body, time and fixed title, show a toast, or open the login screen.
 */
package com.velleno.bodhi.community.cn.home;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.MessageDetailsResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.MessageDetailsView;
import com.velleno.bodhi.community.cn.presenter.impl.MessageDetailsPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetailsActivity extends ToolsActivity implements MessageDetailsView {

    WebView content;
    TextView title, time;

    MessageDetailsPresenter messageDetailsPresenter;

    String id;

    @Override
    public void initVar() {
        id = getIntent().getStringExtra("id");
        messageDetailsPresenter = new MessageDetailsPresenter(this);
    }

    @Override
    public void initView() {
        content = findViewById(R.id.content);
        title = findViewById(R.id.title);
        time = findViewById(R.id.time);

        // The request needs the saved login token. With no saved user, the login screen opens and
        // nothing is loaded.
        LoginResult mResult = (LoginResult) SpUtils.getObject(MessageDetailsActivity.this, "User");
        if (mResult != null) {
            messageDetailsPresenter.getMessageDetails(mResult.data.token, id);
        } else {
            Intent intent = new Intent(MessageDetailsActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void initAttr() {

    }

    @Override
    public void initAction() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_message_details;
    }

    @Override
    public void getMessageDetails(MessageDetailsResult detailsResult) {
        // The HTML body is loaded with no base URL, so relative links and images inside it have
        // nothing to resolve against.
        content.loadDataWithBaseURL(null, detailsResult.data.content, "text/html", "UTF-8", null);
        // create_at is treated as seconds: appending "000" turns it into milliseconds, so
        // "1600000000" becomes "1600000000000" before getData parses it.
        time.setText(getData(detailsResult.data.create_at + "000"));
        title.setText("公告详情");
    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        Intent intent = new Intent(MessageDetailsActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Parses a millisecond timestamp string and formats it as year/month/day hour:minute in the
     * device's default time zone. A non-numeric string throws NumberFormatException.
     */
    public String getData(String data) {
        SimpleDateFormat Format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date(Long.parseLong(data));
        return Format.format(date);
    }
}
