/*
 * Runs the phone-number registration screen. It checks the phone, SMS code, password pair and
 * agreement toggle, then hands the request to RegisterPresenter, which reports back through the
 * RegisterView callbacks. On a successful register callback it saves the user and sends two
 * requests carrying the login token: one fetches a chat token, the other binds the push
 * registration ID. It then opens MainActivity. The chat token is routed through the shared
 * handler, which connects RongIM; the same handler also fills the promotion code from the
 * clipboard a second after each resume.
 */
package com.velleno.bodhi.community.cn.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.bean.Status;
import com.velleno.bodhi.community.cn.entity.CodeResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.RongResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.RegisterView;
import com.velleno.bodhi.community.cn.presenter.impl.RegisterPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.velleno.bodhi.community.cn.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

public class FullInInfoActivity extends FragmentActivity implements RegisterView {


    private EditText phoneCode, ed_password, ed_password_again,ed_promote_code;
    private EditText ed_tel;
    private TextView btn_get_code;
    private Button btn_reg;
    private ImageView img_back;
    private static final String TAG = "FullInInfoActivity";
    private TextView fuwu, yinsi;
    private ImageView select;
    /**
     * True only while the agreement image shows its selected state; registration is refused while
     * it is false.
     */
    private boolean xuan = false;
    RegisterPresenter registerPresenter;
    CountDownTimer timer;
    /**
     * Assigned only in the delayed task posted from onResume, so it stays null until about a
     * second after the first resume; getText checks for that.
     */
    ClipboardManager cm;
    /**
     * Dispatches on msg.what: 1 carries the chat token in obj and connects RongIM, 2 reads the
     * clipboard; any other code goes only to the superclass.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                connectRongcloud((String) msg.obj);
            } else if (msg.what == 2) {
                String clipText = getText();
                // split drops trailing empty strings, so "prefix:ABC" yields two parts and fills
                // "ABC". "prefix:" yields one part and "a:b:c" yields three, and both are ignored.
                // An empty clipboard text yields one empty part and is also ignored.
                String[] strings = clipText.split(":");
                if (strings.length == 2 && strings[0].equals("青提社区")) {
                    // Overwrites whatever the user typed, and repeats on every resume while a
                    // matching clip is present.
                    ed_promote_code.setText(strings[1]);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_in_info);
        registerPresenter = new RegisterPresenter(this);
        img_back = findViewById(R.id.img_back);
        phoneCode = findViewById(R.id.phoneCode);
        btn_get_code = findViewById(R.id.btn_get_code);
        ed_password = findViewById(R.id.ed_password);
        ed_password_again = findViewById(R.id.ed_password_again);
        btn_reg = findViewById(R.id.btn_reg);
        ed_tel = findViewById(R.id.ed_tel);
        ed_promote_code=findViewById(R.id.ed_promote_code);
        fuwu = findViewById(R.id.fuwu);
        yinsi = findViewById(R.id.yinsi);
        select = findViewById(R.id.select);
        // The listener reads timer, which is assigned further down; this works because clicks can
        // only arrive after onCreate returns.
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = ed_tel.getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    Toast.makeText(FullInInfoActivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!Utils.isMobileNo(tel)) {
                    Toast.makeText(FullInInfoActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                registerPresenter.getCode(tel);
                // The countdown starts as soon as the request is sent, whatever the server
                // answers; getCode or fail report the outcome separately.
                timer.start();
            }
        });



        // A 60 s countdown with 1 s ticks, and the button stays disabled from the first tick.
        // millisUntilFinished / 1000 truncates, so 59400 ms left shows "59秒".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_get_code.setEnabled(false);
                btn_get_code.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Re-enables the button and changes its label so another code can be requested.
                btn_get_code.setEnabled(true);
                btn_get_code.setText("重新获取");

            }
        };
        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the code request, this phone value is not trimmed or format-checked here;
                // only emptiness is tested.
                String tel = ed_tel.getText().toString();
                String phone_code = phoneCode.getText().toString();
                String password = ed_password.getText().toString();
                String password_agai = ed_password_again.getText().toString();
                // Checks run in order and stop at the first failure, so one tap shows at most one
                // message.
                if (TextUtils.isEmpty(tel)) {
                    Toast.makeText(FullInInfoActivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phone_code)) {
                    Toast.makeText(FullInInfoActivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!password.equals(password_agai)) {
                    Toast.makeText(FullInInfoActivity.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!xuan) {
                    ToastUtil.showMessage("请仔细阅读并同意用户协议");
                    return;
                }
                // The password is passed through Utils.md5 before it leaves the screen; the
                // trimmed promotion code may be empty.
                registerPresenter.Register(tel, phone_code, Utils.md5(password),ed_promote_code.getText().toString().trim());
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open WebViewActivity; only the Url and Health extras differ between
                // the two.
                Intent intent = new Intent(FullInInfoActivity.this, WebViewActivity.class);
                intent.putExtra("Url", "https://community.example/yhxy.html");
                intent.putExtra("Health", "1");
                startActivity(intent);
            }
        });
        yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FullInInfoActivity.this, WebViewActivity.class);
                intent.putExtra("Url", "https://community.example/yinsi.html");
                intent.putExtra("Health", "2");
                startActivity(intent);
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and swaps the image together so the shown state always matches
                // xuan.
                if (xuan) {
                    xuan = false;
                    select.setImageResource(R.mipmap.pay_select_f);
                } else {
                    xuan = true;
                    select.setImageResource(R.mipmap.pay_select);
                }
            }
        });
    }

    /**
     * Sends phone, code, pwd and promote_code as a JSON body to the given url. A reply whose
     * Status code is 0 becomes handler message 200, any other code becomes 201, and a transport
     * failure becomes 202.
     */
    public void reg(String url, String tel, String phone_code, String password, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", tel);
        params.put("code", phone_code);
        params.put("pwd", password);
        params.put("promote_code", code);
        String json = NetworkManager.getinstance().mapToJson(params);
        NetworkManager.getinstance().postDataFromServe(url, json, new DataBackInterFace() {
            @Override
            public String onSuccess(String json) {
                LoggerZL.i(TAG, "注册成功返回数据 json=" + json);
                Status status = jsonToStatus(json);
                if (!TextUtils.isEmpty(json)) {
                    if (status.getCode() == 0) {
                        handler.sendEmptyMessage(200);
                    } else {
                        handler.sendEmptyMessage(201);
                    }
                }
                return null;
            }

            @Override
            public void onFailure(String json) {
                handler.sendEmptyMessage(202);
                LoggerZL.i(TAG, "注册返回数据onFailure json=" + json);
            }
        });
    }

    public Status jsonToStatus(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Status.class);
    }

    @Override
    public void register(LoginResult result) {
        getRongIMToken(result.data.token);
        getJPushToken(result.data.token);

        ToastUtil.showMessage("注册成功");
        // The static field is set before MainActivity is launched, so the value is already in
        // place when that activity is created.
        MainActivity.page = 4;
        SpUtils.putObject(this, "User", result);
        Intent intent = new Intent(FullInInfoActivity.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void getCode(CodeResult result) {
        ToastUtil.showMessage("验证码已发送，请注意查收");
    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        // Opens the login screen without finishing this one.
        startActivity(new Intent(FullInInfoActivity.this, LoginActivity.class));
    }

    // 获取融云聊天token
    public void getRongIMToken(String token) {
        // The catch covers only errors thrown while building or sending the request, not those in
        // the callback, which runs later.
        try {
            Map<String, String> params = new HashMap<>();
            String json = NetworkManager.getinstance().mapToJson(params);
            NetworkManager.getinstance().postDataFromServe("https://community.example/rong/register", json, token, new DataBackInterFace() {

                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    RongResult rongResult = new Gson().fromJson(json, RongResult.class);
                    if (rongResult.code.equals("0")) {
                        System.out.println(rongResult.data);
                        SpUtils.putString(FullInInfoActivity.this, "Rong", rongResult.data);
                        Message message = new Message();
                        message.obj = rongResult.data;
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        ToastUtil.showMessage("聊天链接获取失败");
                    }
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上传极光推送注册 ID
    public void getJPushToken(String token) {
        try {
            String id = JPushInterface.getRegistrationID(this);
            System.out.println("id:" + id);
            Map<String, String> params = new HashMap<>();
            params.put("registration_id", id);
            String json = NetworkManager.getinstance().mapToJson(params);
            NetworkManager.getinstance().postDataFromServe("https://community.example/bind/registration", json, token, new DataBackInterFace() {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects with the chat token from getRongIMToken, not the login token; none of the callbacks
     * change anything on screen.
     */
    public void connectRongcloud(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            /**
             * 连接融云成功
             * @param userId 当前用户 id
             */
            @Override
            public void onSuccess(String userId) {
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                } else {
                }

            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
            }
        });
    }

    /**
     * Returns the first clipboard item's text, or "" when the manager is not yet set, there is no
     * clip, or the item has no text. Callers can therefore split the result without null checks.
     */
    public String getText() {

        if (cm == null) {
            return "";
        }
        //判断剪切板是否有内容
        ClipData data = cm.getPrimaryClip();
        if (data == null || data.getItemCount() <= 0) {
            return "";
        }

        ClipData.Item item = data.getItemAt(0);
        if (item == null) {
            return "";
        }

        CharSequence text = item.getText();
        if (text == null) {
            return "";
        }

        return text.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The clipboard is checked one second after each resume; the actual parsing happens in
        // handler under message 2.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Skips message 2 when the clipboard holds nothing; getText still repeats the
                // finer checks.
                if (!cm.hasPrimaryClip()) { //剪贴板为空
                    return;
                }
                handler.sendEmptyMessage(2);


            }
        }, 1000);

    }
}
