/*
 * Applies for a withdrawal. On submit it reads the saved user, the account number and the amount
 * in yuan, checks them in that order and converts the amount to whole cents before the presenter's
 * getDraw is called with the account type and token. Success shows a toast and closes the screen;
 * a failure shows the presenter's message and leaves the input in place.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.WithdrawalPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.math.BigDecimal;

/**
 * 提现: applies for a withdrawal from the account whose type comes in the "type" extra. The amount
 * is typed in yuan and sent in cents, as every amount of the app is.
 */
public class WithdrawalActivity extends ToolsActivity implements WithdrawalPresenter.WithdrawalView {

    WithdrawalPresenter withdrawalPresenter;
    String account_type;
    EditText draw_number, money;
    TextView submit;

    @Override
    public int setLayout() {
        return R.layout.activity_withdrawal;
    }

    @Override
    public void initVar() {
        withdrawalPresenter = new WithdrawalPresenter(this);
        // The type is passed to the presenter unchanged, and it is null if the extra is absent.
        account_type = getIntent().getStringExtra("type");
    }

    @Override
    public void initView() {
        draw_number = findViewById(R.id.draw_number);
        money = findViewById(R.id.money);
        submit = findViewById(R.id.submit);
    }

    @Override
    public void initAttr() {
    }

    @Override
    public void initAction() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read on every tap, so a login made after this screen opened is
                // picked up.
                LoginResult user = (LoginResult) SpUtils.getObject(WithdrawalActivity.this, "User");
                String number = draw_number.getText().toString().trim();
                String yuan = money.getText().toString().trim();
                if (user == null) {
                    startActivity(new Intent(WithdrawalActivity.this, LoginActivity.class));
                } else if (TextUtils.isEmpty(number)) {
                    ToastUtil.showMessage("请输入支付宝账号");
                } else if (!yuan.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(yuan).signum() <= 0) {
                    ToastUtil.showMessage("请输入提现金额");
                } else {
                    // With at most two decimals the product is exact, e.g. "12.5" gives 1250.0,
                    // and intValue gives 1250.
                    String cents = new BigDecimal(yuan).multiply(new BigDecimal(100)).intValue() + "";
                    withdrawalPresenter.getDraw(account_type, number, cents, user.data.token);
                }
            }
        });
    }

    @Override
    public void getDraw(CurrencyResult result) {
        ToastUtil.showMessage("提现申请已提交");
        finish();
    }

    @Override
    public void fail(String str) {
        ToastUtil.showMessage(str);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
