/*
 * Resets a password using a phone number and an SMS code. Click handlers check the input and pass
 * it to ForgetPasswordPresenter, which answers through the ForgetPasswordView callbacks. The
 * get-code button starts a 60-second countdown that keeps it disabled. The submit button sends the
 * phone, the code and an MD5 hash of the new password. On success the returned LoginResult is
 * saved under "User" and MainActivity opens, so a reset also signs the user in.
 */
package com.velleno.bodhi.community.cn.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.CodeResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.presenter.ForgetPasswordView;
import com.velleno.bodhi.community.cn.presenter.impl.ForgetPasswordPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.velleno.bodhi.community.cn.utils.Utils;

public class ForgetPasswordActivity extends FragmentActivity implements ForgetPasswordView{
    ForgetPasswordPresenter forgetPasswordPresenter;
    EditText ed_username;
    TextView btn_get_code;
    ImageView img_back;
    EditText phoneCode;
    EditText ed_password;
    EditText ed_password_again;
    Button btn_login;
    /**
     * Assigned after the get-code listener is registered, but clicks only arrive after onCreate
     * returns, so it is set by the time start() runs.
     */
    CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        forgetPasswordPresenter = new ForgetPasswordPresenter(this);
        ed_username = findViewById(R.id.ed_username);
        phoneCode = findViewById(R.id.phoneCode);
        ed_password = findViewById(R.id.ed_password);
        ed_password_again = findViewById(R.id.ed_password_again);
        btn_get_code = findViewById(R.id.btn_get_code);
        btn_login = findViewById(R.id.btn_login);
        img_back = findViewById(R.id.img_back);
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = ed_username.getText().toString().trim();
                if(TextUtils.isEmpty(username)){
                    Toast.makeText(ForgetPasswordActivity.this,"请输入手机号！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the code request checks the number format; the submit handler checks only
                // that the number is non-empty.
                if(!Utils.isMobileNo(username)){
                    Toast.makeText(ForgetPasswordActivity.this,"请输入正确的手机号！",Toast.LENGTH_SHORT).show();
                    return;
                }
                forgetPasswordPresenter.getCode(username);
                // The countdown starts whether or not the presenter's request later succeeds.
                timer.start();
            }
        });

        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_get_code.setEnabled(false);
                // Integer division truncates, so 42500 ms remaining shows as "42秒".
                btn_get_code.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                btn_get_code.setEnabled(true);
                btn_get_code.setText("重新获取");
            }
        };


        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = ed_username.getText().toString().trim();
                String code = phoneCode.getText().toString().trim();
                String password = ed_password.getText().toString().trim();
                String password_again = ed_password_again.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(code)){
                    Toast.makeText(ForgetPasswordActivity.this,"请输入验证码！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passwords are not checked for emptiness or length. Two empty fields count as
                // matching and go on to be hashed and sent.
                if(!password.equals(password_again)){
                    Toast.makeText(ForgetPasswordActivity.this,"两次密码输入不一致！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the digest from Utils.md5 leaves the activity; the plain password is never
                // passed to the presenter.
                forgetPasswordPresenter.forgetPassword(username,code, Utils.md5(password));
            }
        });






        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void getCode(CodeResult codeResult) {
        ToastUtil.showMessage("验证码已发送，请注意查收");
    }

    @Override
    public void forgetPasswor(LoginResult loginResult) {
        ToastUtil.showMessage("密码修改成功");
        SpUtils.putObject(this,"User",loginResult);
        startActivity(new Intent(this,MainActivity.class));
    }

    @Override
    public void fail(String message) {
        ToastUtil.showMessage(message);
    }

    @Override
    public void reLogin() {
        // Opens LoginActivity on top of this screen, which stays on the back stack.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
