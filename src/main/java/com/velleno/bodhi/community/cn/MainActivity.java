/*
 * Hosts the app's four bottom tabs and sets up chat and push for a logged-in user. A RadioGroup
 * listener swaps fragments inside the frame layout by hiding every existing one and then showing,
 * or adding on first use, the chosen one. The static page field remembers the tab so that onResume
 * can reselect it. When a saved "User" login exists, onCreate asks the presenter for a chat token,
 * and the presenter's getRongIMToken(RongResult) callback calls connectRongcloud. A successful
 * connection chains getInfo into setInfo to fill the chat user cache. Network callbacks and
 * incoming chat messages post to the shared handler, which shows the home unread dot (what 3) or
 * prompts for an update (what 2).
 */
package com.velleno.bodhi.community.cn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.bean.PersonInfo;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LifeInfoResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.RongResult;
import com.velleno.bodhi.community.cn.entity.UpData;
import com.velleno.bodhi.community.cn.fragment.HealthFragment1;
import com.velleno.bodhi.community.cn.fragment.HomeFragment;
import com.velleno.bodhi.community.cn.fragment.MineFragMent;
import com.velleno.bodhi.community.cn.fragment.TravelFragment;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.impl.MainPresenter;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import update.UpdateAppUtils;

public class MainActivity extends AppCompatActivity implements MainPresenter.MainView {
    /**
     * rb_shoppingcart selects the health tab and rb_orderfrom the travel tab, as the switch in the
     * listener below shows.
     */
    public RadioButton rb_home, rb_shoppingcart, rb_orderfrom, rb_my;
    public RadioGroup rg;
    /**
     * Each tab fragment is created once, on its first selection, and after that it is only hidden
     * or shown, so it keeps its state across tab switches. Null means the tab has never been
     * opened.
     */
    private Fragment HomeFm = null,HealthFm = null,TravelFm = null,MineFm = null;
    private FrameLayout fl;
    /**
     * Tab index from 1 to 4, read by onResume to check the matching button again. It is static, so
     * it outlives this activity instance within the process.
     */
    public static int page = 1;
    MainPresenter mainPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens, so the bottom tab
        // bar is not squeezed by the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_main);
        // Must be created before the login check below, which calls into the presenter.
        mainPresenter = new MainPresenter(this);
        initview();
        initEvent();
        // Null when no login is stored; in that case chat, the click call and push registration
        // are all skipped.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        if (loginResult != null) {
            mainPresenter.getRongIMToken(loginResult.data.token);
            // Its result arrives in click(CurrencyResult), which does nothing in this class.
            mainPresenter.click("7",loginResult.data.token);
            getJPushToken(loginResult.data.token);
        }

        RongIM.getInstance();
        // Any non-null incoming message posts what 3, so the home dot is set through the handler
        // rather than directly from the listener.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(io.rong.imlib.model.Message message, int left, boolean hasPackage, boolean offline) {
                if (message != null)
                    handler.sendEmptyMessage(3);
                return false;
            }
        });
    }

    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press is
     * always more than 2000 ms later and only shows the toast.
     */
    private long firstTime = 0;

    /**
     * 再按一次退出
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 gives a
        // gap of 1500, which is at most 2000, so the app exits; a press at 12500 instead gives
        // 2500, which shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {//如果两次按键时间间隔大于2000毫秒，则不退出
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;//更新firstTime
                return true;
            } else {//两次按键小于2000时，退出应用
                System.exit(0);
            }
        }
        // Keys other than back are left to the default handling.
        return super.onKeyUp(keyCode, event);
    }

    private void initview() {
        rb_home = (RadioButton) findViewById(R.id.rb_home);
        rb_shoppingcart = (RadioButton) findViewById(R.id.rb_shoppingcart);
        rb_orderfrom = (RadioButton) findViewById(R.id.rb_orderfrom);
        rb_my = (RadioButton) findViewById(R.id.rb_my);
        fl = (FrameLayout) findViewById(R.id.fl);

    }

    private void initEvent() {
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroupOnCheckedChangeListener());
        // Checking home only after the listener is registered makes the listener add HomeFragment
        // at once. In the reverse order the first tab would stay empty.
        rb_home.setChecked(true);
    }

    /**
     * True only while the health tab is the selected one.
     */
    private boolean isHealth;

    private final class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Every fragment that exists is hidden first, each in its own transaction, so the
            // branch below leaves only the chosen one visible.
            if (HomeFm != null) getSupportFragmentManager().beginTransaction().hide(HomeFm).commit();
            if (HealthFm != null) getSupportFragmentManager().beginTransaction().hide(HealthFm).commit();
            if (TravelFm != null) getSupportFragmentManager().beginTransaction().hide(TravelFm).commit();
            if (MineFm != null) getSupportFragmentManager().beginTransaction().hide(MineFm).commit();
            switch (checkedId) {
                case R.id.rb_home:
                    page = 1;
                    if (HomeFm == null) {
                        HomeFm = new HomeFragment();
                        getSupportFragmentManager().beginTransaction().add(R.id.fl, HomeFm).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(HomeFm).commit();
                    }
                    isHealth = false;
                    break;
                case R.id.rb_shoppingcart://养老
                    page = 2;

                    if (HealthFm == null) {
                        HealthFm = new HealthFragment1();
                        getSupportFragmentManager().beginTransaction().add(R.id.fl, HealthFm).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(HealthFm).commit();
                    }
                    isHealth = true;
                    break;
                case R.id.rb_orderfrom:
                    page = 3;

                    if (TravelFm == null) {
                        TravelFm = new TravelFragment();
                        getSupportFragmentManager().beginTransaction().add(R.id.fl, TravelFm).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(TravelFm).commit();
                    }
                    isHealth = false;
                    break;
                case R.id.rb_my:
                    // The login is read again on every tap. Without it, LoginActivity is started
                    // and page keeps its old value, while the Mine fragment is still added or
                    // shown. Example: with page 1, tapping this tab opens login; on return,
                    // onResume checks rb_home again, which switches back to the home fragment.
                    LoginResult loginResult = (LoginResult) SpUtils.getObject(MainActivity.this,"User");
                    if (loginResult == null) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        page = 4;
                    }
                    if (MineFm == null) {
                        MineFm = new MineFragMent();
                        getSupportFragmentManager().beginTransaction().add(R.id.fl, MineFm).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(MineFm).commit();
                    }
                    isHealth = false;
                    break;
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the health fragment receives activity results here; the other tabs never see them.
        if (HealthFm != null) {
            HealthFm.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Connects the chat client with the token that the presenter obtained from the register
     * request.
     */
    public void connectRongcloud(String token) {
        /**
         * 建立与服务器的连接
         */

        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {
            }

            /**
             * 连接融云成功
             * @param userid 当前用户 id
             */
            @Override
            public void onSuccess(String userid) {
                // The login is read again inside the callback to pass its token to getInfo, which
                // then goes on to setInfo.
                LoginResult loginResult = (LoginResult) SpUtils.getObject(MainActivity.this, "User");
                if (loginResult != null) {
                    getInfo(loginResult.data.token);
                }

                RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer unreadCount) {
                        // A count of 0 leaves the dot unchanged; this path never hides the dot.
                        if (unreadCount > 0) {
                            ((HomeFragment) HomeFm).dot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });

            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                }
            }
        });
    }

    /**
     * Posts an empty JSON body with the login token. When the reply code is "0", it stores the
     * chat token under "Rong" and posts it as what 1, and handleMessage passes what 1 straight to
     * super.
     */
    public void getRongIMToken(String token) {// 注册融云

        try {
            Map<String, String> params = new HashMap<>();
            String json = NetworkManager.getinstance().mapToJson(params);
            NetworkManager.getinstance().postDataFromServe("https://puti.zjteam.com/rong/register", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {

                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Gson gson = new Gson();
                    RongResult rongResult = gson.fromJson(json, RongResult.class);
                    // The code is compared as the string "0", not as a number.
                    if (rongResult.code.equals("0")) {

                        System.out.println(rongResult.data);

                        SpUtils.putString(MainActivity.this, "Rong", rongResult.data);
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

    public void getJPushToken(String token) {// 注册jpush

        try {

            String id = JPushInterface.getRegistrationID(MainActivity.this);

            System.out.println("id:" + id);
            Map<String, String> params = new HashMap<>();
            // Sends the push registration id for this device so the server can tie it to the
            // account in the login token.
            params.put("registration_id", id);
            String json = NetworkManager.getinstance().mapToJson(params);
            NetworkManager.getinstance().postDataFromServe("https://puti.zjteam.com/bind/registration", json, token, new DataBackInterFace() {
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
     * Posts an empty body; on code "0" it hands UpData.Data to the handler as what 2, where the
     * version comparison is done.
     */
    public void getVersion(String token) {// 检查版本更新

        try {
            Map<String, String> params = new HashMap<>();
            String json = NetworkManager.getinstance().mapToJson(params);
            NetworkManager.getinstance().postDataFromServe("https://puti.zjteam.com/apk", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {

                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Gson gson = new Gson();
                    UpData upData = gson.fromJson(json, UpData.class);
                    if (upData.code.equals("0")) {

                        Message message = new Message();
                        message.obj = upData.data;
                        message.what = 2;
                        handler.sendMessage(message);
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

    /**
     * Fetches the profile for uid and puts its name and avatar, built from the upload path plus
     * pic, into the chat library's user cache so conversations show them.
     */
    public void setInfo(String user_id, String token) {// 设置我的信息

        try {

            Map<String, String> params = new HashMap<>();
            params.put("uid", user_id);
            String json = NetworkManager.getinstance().mapToJson(params);
            NetworkManager.getinstance().postDataFromServe("https://puti.zjteam.com/meet/info", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {

                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Gson gson = new Gson();

                    LifeInfoResult lifeInfoResult = gson.fromJson(json, LifeInfoResult.class);
                    // When data is null, the cache is left untouched.
                    if (lifeInfoResult.code.equals("0") && lifeInfoResult.data != null) { // no dating profile yet: no data

                        UserInfo userInfo = new UserInfo(user_id, lifeInfoResult.data.name, Uri.parse("https://puti.zjteam.com/uploads/" + lifeInfoResult.data.pic));
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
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

    /**
     * First step of the profile chain: reads user_id from this reply and passes it to setInfo
     * together with the same token.
     */
    public void getInfo(String token) {// 获取个人信息

        try {
            Map<String, String> params = new HashMap<>();
            String json = NetworkManager.getinstance().mapToJson(params);
            NetworkManager.getinstance().postDataFromServe("https://puti.zjteam.com/user/info", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {

                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Gson gson = new Gson();
                    PersonInfo personInfo = gson.fromJson(json, PersonInfo.class);

                    setInfo(personInfo.getData().getUser_id(), token);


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
     * Built on the thread that creates the activity, so the view changes for what 2 and what 3 run
     * from that thread's message queue.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 2) {

                UpData.Data upData = (UpData.Data) msg.obj;

                // Example: with a server version_code of 12 and an installed version of 11, the
                // update prompt is shown; when the two are equal, nothing happens.
                if (upData.version_code > getVersionCode(MainActivity.this)) {
                    checkUpdate("https://image.baidu.com/search/detail?ct=503316480&z=undefined&tn=baiduimagedetail&ipn=d&word=%E5%9B%BE%E7%89%87&step_word=&ie=utf-8&in=&cl=2&lm=-1&st=undefined&hd=undefined&latest=undefined&copyright=undefined&cs=2771978851,2906984932&os=1129264759,401419237&simid=4129865264,640069134&pn=0&rn=1&di=112200&ln=1394&fr=&fmq=1607651515084_R&fm=&ic=undefined&s=undefined&se=&sme=&tab=0&width=undefined&height=undefined&face=undefined&is=0,0&istype=0&ist=&jit=&bdtype=0&spn=0&pi=0&gsm=0&objurl=http%3A%2F%2Fa2.att.hudong.com%2F27%2F81%2F01200000194677136358818023076.jpg&rpstart=0&rpnum=0&adpicid=0&force=undefined","111","22222222");

                }

            } else if (msg.what == 3) {

                ((HomeFragment) HomeFm).dot.setVisibility(View.VISIBLE);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Configures the update helper with the apk URL, title and content, then starts it.
     */
    public static void checkUpdate(String url, String title, String content) {

        UpdateAppUtils
                .getInstance()
                .apkUrl(url)
                .updateTitle(title)
                .updateContent(content)
                .update();
    }

    /**
     * Returns 0 when the package lookup throws, so in that case any positive server version code
     * counts as newer.
     */
    public static synchronized int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Loads url into imageView with Glide, with corners rounded by the given radius through
     * GlideRoundTransform.
     */
    public void setImage(ImageView imageView, String url, int radius) {
        Glide.with(this).load(url).apply(new RequestOptions().transform(new GlideRoundTransform(this, radius))).into(imageView);
    }


    /**
     * Presenter callback for the chat-token request made in onCreate; its data is the token used
     * to connect.
     */
    @Override
    public void getRongIMToken(RongResult rongResult) {
        connectRongcloud(rongResult.data);
    }

    @Override
    public void click(CurrencyResult currencyResult) {

    }

    @Override
    public void reLogin() {

    }

    @Override
    public void fail(String text) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reselects the remembered tab, which fires the listener again. Example: with page 3,
        // rb_orderfrom is checked and the travel fragment is shown. Values outside 1 to 4 leave
        // the selection as it is.
        switch (page) {
            case 1:
                rb_home.setChecked(true);
                break;
            case 2:
                rb_shoppingcart.setChecked(true);
                break;
            case 3:
                rb_orderfrom.setChecked(true);
                break;
            case 4:
                rb_my.setChecked(true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Ends the chat connection when this activity is destroyed.
        super.onDestroy();
        //finish掉，关闭掉融云退出连接
        RongIM.getInstance().disconnect();
    }
}
