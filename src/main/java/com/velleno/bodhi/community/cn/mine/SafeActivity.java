/*
 * Lets a signed-in user change their password. The account phone is fetched through SafePresenter
 * and shown, and a verification code is requested for it with a 60-second resend lockout. The code
 * and the MD5 of the new password are then sent with the stored token. Results come back through
 * the SafeView callbacks: they show a toast, close the screen on success, or open LoginActivity
 * when the presenter asks for a new login. The stored "User" login record is read again on each
 * action rather than kept in a field.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.bean.PersonInfo;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.SafePresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.velleno.bodhi.community.cn.utils.Utils;

public class SafeActivity extends ToolsActivity implements SafePresenter.SafeView {

    private TextView phone;
    private EditText new_phone, phoneCode, passWord, newPassWord;
    private TextView getCode;
    private TextView button;
    SafePresenter safePresenter;
    CountDownTimer timer;

    @Override
    public void initVar() {
        safePresenter = new SafePresenter(this);
        // Counts 60 s in 1 s steps. Each tick disables the code button and shows the whole seconds
        // left by integer division, so 42,700 ms remaining shows 42秒. Finishing re-enables the
        // button with a retry label.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                getCode.setEnabled(false);
                getCode.setText(l / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                getCode.setEnabled(true);
                getCode.setText("重新获取");
            }
        };
    }

    @Override
    public void initView() {
        phone = findViewById(R.id.phone);
        new_phone = findViewById(R.id.new_phone);
        phoneCode = findViewById(R.id.phoneCode);
        passWord = findViewById(R.id.password);
        newPassWord = (EditText) findViewById(R.id.new_password);
        getCode = findViewById(R.id.getCode);
        button = findViewById(R.id.button);
    }

    @Override
    public void initAttr() {
        LoginResult loginResult = (LoginResult)SpUtils.getObject(SafeActivity.this,"User");
        if(loginResult!=null){
            // Needs safePresenter from initVar to exist. Without a stored login nothing is fetched
            // and the phone label keeps its layout text.
            safePresenter.getInfo(loginResult.data.token);
        }
    }

    @Override
    public void initAction() {
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is requested for the phone shown in the label, which getInfo fills. The
                // countdown starts at once, without waiting for the send result.
                safePresenter.getCode(phone.getText().toString().trim());
                timer.start();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a login or logout since the screen opened is honoured.
                // With no login stored, the user is sent to LoginActivity instead.
                LoginResult loginResult = (LoginResult)SpUtils.getObject(SafeActivity.this,"User");
                if(loginResult==null){
                    Intent intent = new Intent(SafeActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else {
                    if(TextUtils.isEmpty(phoneCode.getText().toString().trim())){
                        ToastUtil.showMessage("请填写验证码");
                        return;
                    }
                    if(TextUtils.isEmpty(passWord.getText().toString().trim())){
                        ToastUtil.showMessage("请填写新密码");
                        return;
                    }
                    // Both entries are trimmed before comparing, so "abc " and "abc" count as the
                    // same password.
                    if(!passWord.getText().toString().trim().equals(newPassWord.getText().toString().trim())){
                        ToastUtil.showMessage("两次密码必须一致");
                        return;
                    }
                    // Only the MD5 of the trimmed password is passed on, together with the trimmed
                    // code and the login token.
                    safePresenter.setPassword(phoneCode.getText().toString().trim(), Utils.md5(passWord.getText().toString().trim()),loginResult.data.token);
                }
            }
        });
    }

    @Override
    public void setPassword(CurrencyResult currencyResult) {
        ToastUtil.showMessage("密码修改成功");
        // Closing here returns to the previous screen once the change is reported as done.
        finish();
    }

    @Override
    public void getCode(CurrencyResult currencyResult) {
        ToastUtil.showMessage("验证码发送成功，请注意接收");
    }

    @Override
    public void getInfo(PersonInfo personInfo) {
        phone.setText(personInfo.getData().getPhone());
    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        // LoginActivity is opened on top; this screen is not finished, so it stays on the back
        // stack.
        startActivity(new Intent(SafeActivity.this,LoginActivity.class));
    }

    @Override
    public int setLayout() {
        return R.layout.activity_safe_setting;
    }
}
