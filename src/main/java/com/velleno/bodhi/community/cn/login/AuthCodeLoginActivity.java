/*
 * Signs a user in with a phone number and an SMS code. Click handlers check the input and pass it
 * to AuthCodeLoginPresenter, which answers through the AuthCodeLoginView callbacks getCode,
 * codeLogin, fail and reLogin. After a login succeeds, the token in the result drives two more
 * POSTs. One fetches a Rong token, which is stored and passed through the handler to
 * connectRongcloud; the other binds this device's JPush registration id. The login result is then
 * saved under "User" and MainActivity opens.
 */
package com.velleno.bodhi.community.cn.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.CodeResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.RongResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.AuthCodeLoginView;
import com.velleno.bodhi.community.cn.presenter.impl.AuthCodeLoginPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.velleno.bodhi.community.cn.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

public class AuthCodeLoginActivity extends FragmentActivity implements AuthCodeLoginView{
    private static final String TAG = "AuthCodeLoginActivity";
    AuthCodeLoginPresenter authCodeLoginPresenter;
    private EditText ed_tel;
    private TextView btn_get_code;
    private ImageView img_back;
    private TextView tv_login_password;
    private TextView tv_reg;
    private Button btn_login;
    private EditText phoneCode;
    /**
     * Started only by the get-code click: it counts down 60 seconds in one-second ticks and keeps
     * the code button disabled until it finishes.
     */
    CountDownTimer timer;
    // Message what == 1 carries the Rong token to connect with
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                connectRongcloud((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_code_login);
        authCodeLoginPresenter = new AuthCodeLoginPresenter(this);
        btn_get_code = findViewById(R.id.btn_get_code);
        img_back = findViewById(R.id.img_back);
        ed_tel = findViewById(R.id.ed_tel);
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tel = ed_tel.getText().toString().trim();
                if(TextUtils.isEmpty(tel)){
                    Toast.makeText(AuthCodeLoginActivity.this,"请输入手机号！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number format is checked only when requesting a code; the login button below
                // checks only that the fields are non-empty.
                if(!Utils.isMobileNo(tel)){
                    Toast.makeText(AuthCodeLoginActivity.this,"请输入正确的手机号！",Toast.LENGTH_SHORT).show();
                    return;
                }

                authCodeLoginPresenter.getCode(tel);
                // The countdown starts as soon as the request is handed off, whether or not the
                // code is later sent. timer is assigned further down in onCreate, but clicks only
                // arrive after onCreate returns, so it is set by then.
                timer.start();
            }
        });

        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_get_code.setEnabled(false);
                // Integer division truncates, so 59999 ms left shows as "59秒".
                btn_get_code.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                btn_get_code.setEnabled(true);
                btn_get_code.setText("重新获取");
            }
        };


        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_login_password = findViewById(R.id.tv_login_password);
        tv_login_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen, returning to whichever activity started it.
                finish();
            }
        });
        tv_reg = findViewById(R.id.tv_reg);
        tv_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens FullInInfoActivity on top without finishing this one, so back returns
                // here.
                Intent intent =new Intent(AuthCodeLoginActivity.this, FullInInfoActivity.class);
                startActivity(intent);
            }
        });

        btn_login = findViewById(R.id.btn_login);
        phoneCode = findViewById(R.id.phoneCode);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = ed_tel.getText().toString().trim();
                String code = phoneCode.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(AuthCodeLoginActivity.this,"请输入手机号！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(code)){
                    Toast.makeText(AuthCodeLoginActivity.this,"请输入验证码！",Toast.LENGTH_SHORT).show();
                    return;
                }
                authCodeLoginPresenter.codeLogin(phone,code);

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
        // Runs once the presenter reports that the code request succeeded; codeResult itself is
        // not read.
        ToastUtil.showMessage("验证码已发送，请注意查收");
    }

    @Override
    public void codeLogin(LoginResult loginResult) {
        // Both follow-up requests authenticate with the token from the login result. Their
        // failures are only logged or toasted and never stop the saving and navigation below.
        getRongIMToken(loginResult.data.token);
        getJPushToken(loginResult.data.token);

        // Static field set before the launch, so its value is in place when MainActivity is
        // created.
        MainActivity.page = 4;
        // Stored under the "User" key, the same key ForgetPasswordActivity writes after a reset.
        SpUtils.putObject(this,"User",loginResult);
        startActivity(new Intent(this,MainActivity.class));

    }

    @Override
    public void fail(String message) {
        ToastUtil.showMessage(message);
    }

    @Override
    public void reLogin() {
        // Opens LoginActivity without finishing this activity, so this one stays on the back
        // stack.
        startActivity(new Intent(this, LoginActivity.class));
    }


    /**
     * Asks the server for a Rong token by POSTing an empty map, serialized by mapToJson, together
     * with the login token. On code "0" the token in data is saved under "Rong" and sent to the
     * handler as what 1, which calls connectRongcloud; any other code shows a toast. A network
     * failure is only logged, and an exception while building or sending the request is printed
     * and swallowed.
     */
    public void getRongIMToken(String token){
        try{

            Map<String,String> map = new HashMap<>();
            String  userJson = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe(
                    "https://api.example/rong/register",userJson, token,
                    new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据");

                            RongResult rongResult = new Gson().fromJson(json,RongResult.class);

                            if(rongResult.code.equals("0")){

                                SpUtils.putString(AuthCodeLoginActivity.this,"Rong",rongResult.data);
                                // The message goes through the handler rather than connecting
                                // directly, so connectRongcloud runs on the main thread whichever
                                // thread delivers this callback.
                                Message message = new Message();
                                message.obj = rongResult.data;
                                message.what = 1;
                                handler.sendMessage(message);
                            }else{
                                ToastUtil.showMessage("聊天链接获取失败");
                            }
                            return null;
                        }

                        @Override
                        public void onFailure(String json) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Binds this device's JPush registration id to the account by sending it as registration_id
     * with the login token. The server's reply, success or failure, is only logged.
     */
    public void getJPushToken(String token){
        try{
            String id = JPushInterface.getRegistrationID(this);
            System.out.println("id:"+id);

            Map<String,String> map = new HashMap<>();
            map.put("registration_id",id);
            String  userJson = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe(
                    "https://api.example/bind/registration",userJson, token,
                    new DataBackInterFace() {
                        @Override
                        public String onSuccess(String json) {
                            LoggerZL.i("TAG", "返回数据 json=" + json);

                            return null;
                        }

                        @Override
                        public void onFailure(String json) {
                            LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Connects the Rong IM client with the token fetched in getRongIMToken. None of the callbacks
     * report back to this activity, so the connection outcome never shows in its UI.
     */
    public void connectRongcloud(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                }
            }
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
            }
            @Override
            public void onSuccess(String userid) {

            }
        });
    }


}
