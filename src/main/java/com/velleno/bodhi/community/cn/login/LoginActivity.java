/*
 * Password login screen. It checks the phone and password and hands the MD5 of the password to
 * LoginPresenter. On the Login callback it registers the user with the Rong chat service and binds
 * the JPush device id before opening MainActivity. The Rong token arrives on a network callback,
 * is saved under "Rong" and is passed through the handler, which calls RongIM.connect. Navigation
 * does not wait for either post: MainActivity is started and this activity finished straight after
 * both are sent.
 */
package com.velleno.bodhi.community.cn.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.RongResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.LoginView;
import com.velleno.bodhi.community.cn.presenter.impl.LoginPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.velleno.bodhi.community.cn.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码登录; links to the code login, register and forgotten password screens.
 */
public class LoginActivity extends ToolsActivity implements LoginView {
    LoginPresenter loginPresenter;
    EditText ed_tel, ed_password;
    Button btn_login;
    TextView tv_code_login, tv_reg, tv_forget;
    // Message what == 1 carries the Rong token to connect with
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored apart from the super call.
            if (msg.what == 1) {
                RongIM.connect((String) msg.obj, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                    }

                    @Override
                    public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                    }

                    @Override
                    public void onSuccess(String userid) {
                    }
                });
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public int setLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initVar() {
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    public void initView() {
        ed_tel = findViewById(R.id.ed_tel);
        ed_password = findViewById(R.id.ed_password);
        btn_login = findViewById(R.id.btn_login);
        tv_code_login = findViewById(R.id.tv_code_login);
        tv_reg = findViewById(R.id.tv_reg);
        tv_forget = findViewById(R.id.tv_forget);
    }

    @Override
    public void initAttr() {
    }

    @Override
    public void initAction() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed. A password of only spaces therefore counts as empty,
                // and surrounding spaces never reach the hash.
                String phone = ed_tel.getText().toString().trim();
                String password = ed_password.getText().toString().trim();
                // Checks run in this order and only the first failure is shown; for example, an
                // empty phone hides any password problem.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showMessage("请输入手机号！");
                } else if (!Utils.isMobileNo(phone)) {
                    ToastUtil.showMessage("请输入正确的手机号！");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showMessage("请输入密码！");
                } else {
                    // Only the MD5 digest of the trimmed password is handed to the presenter.
                    loginPresenter.login(phone, Utils.md5(password));
                }
            }
        });
        tv_code_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, AuthCodeLoginActivity.class));
            }
        });
        tv_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, FullInInfoActivity.class));
            }
        });
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
    }

    @Override
    public void Login(LoginResult loginResult) {
        // The new session token authorizes both posts; rong=true marks the one whose reply carries
        // the chat token.
        post("https://api.server.example/rong/register", new HashMap<String, String>(), loginResult.data.token, true);
        Map<String, String> map = new HashMap<>();
        // Binds this device's JPush registration id to the account; the reply to this post is only
        // logged.
        map.put("registration_id", JPushInterface.getRegistrationID(this));
        post("https://api.server.example/bind/registration", map, loginResult.data.token, false);

        MainActivity.page = 4;
        // The whole LoginResult is stored under "User". Other screens read it back from there for
        // data.token and open LoginActivity when it is missing.
        SpUtils.putObject(this, "User", loginResult);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so pressing back in MainActivity
        // does not return here.
        finish();
    }

    /**
     * Posts the Rong register (rong true: saves the chat token and connects with it) or the push id.
     */
    private void post(String url, Map<String, String> map, String token, final boolean rong) {
        // Any exception thrown while building or sending the request is only printed; Login
        // carries on regardless.
        try {
            NetworkManager.getinstance().postDataFromServe(url, NetworkManager.getinstance().mapToJson(map), token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    // Only the register reply is parsed; the push-bind reply is just logged.
                    if (rong) {
                        RongResult rongResult = new Gson().fromJson(json, RongResult.class);
                        // A code of "0" is the success case, and rongResult.data is then the chat
                        // token string that is saved and connected with.
                        if (rongResult.code.equals("0")) {
                            SpUtils.putString(LoginActivity.this, "Rong", rongResult.data);
                            // The token goes through the handler instead of connecting here, so
                            // the connect runs on the handler's thread and not on whichever thread
                            // delivers this callback.
                            Message message = new Message();
                            message.obj = rongResult.data;
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            ToastUtil.showMessage("聊天链接获取失败");
                        }
                    }
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    // A failure of either post is only logged; the user sees nothing.
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(String reason) {
        ToastUtil.showMessage(reason);
    }

    @Override
    public void reLogin() {
    }
}
