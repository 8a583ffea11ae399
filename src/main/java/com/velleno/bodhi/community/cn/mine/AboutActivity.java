/*
 * Shows an about screen with the installed version name and rows that open feedback, a function
 * list, two web pages and an update check. The update check posts an empty JSON map to the server
 * through NetworkManager. Its success callback parses the reply into UpData and, when code is "0",
 * passes the data object to handler as a message with what 1. handler compares the server's
 * version_code with MainActivity.getVersionCode and either starts MainActivity.checkUpdate with a
 * download URL built from apk_path or shows a toast that the app is current. A network failure
 * only shows a toast.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.UpData;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.HashMap;

public class AboutActivity extends FragmentActivity {

    private static final String TAG = "AboutActivity";
    RelativeLayout rl_consult;
    RelativeLayout rl_drug_orser;
    RelativeLayout rl_registration;
    TextView fuwu;
    TextView yinsi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("关于青提");

        TextView version = (TextView) findViewById(R.id.tv_version);
        // getAppVersionName falls back to an empty name when the package lookup fails, so the
        // label then shows only the prefix text.
        version.setText("version  "+getAppVersionName(AboutActivity.this));


        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_consult = (RelativeLayout) findViewById(R.id.rl_consult);
        rl_consult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });
        rl_drug_orser = (RelativeLayout) findViewById(R.id.rl_drug_orser);
        rl_drug_orser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update check is started with an empty user id argument.
                getVersion("");
            }
        });
        rl_registration = (RelativeLayout) findViewById(R.id.rl_registration);
        rl_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, GongNengActivity.class);
                startActivity(intent);
            }
        });

        fuwu = findViewById(R.id.fuwu);
        fuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, com.velleno.bodhi.community.cn.home.WebViewActivity.class);
                // Both web links open the same WebViewActivity and differ only in the Url extra
                // and the Health marker, "1" here and "2" for the other link.
                intent.putExtra("Url", "https://api.example/yhxy.html");
                intent.putExtra("Health", "1");
                startActivity(intent);
            }
        });

        yinsi = findViewById(R.id.yinsi);
        yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, com.velleno.bodhi.community.cn.home.WebViewActivity.class);
                intent.putExtra("Url", "https://api.example/yinsi.html");
                intent.putExtra("Health", "2");
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the request, posts it, and leaves all UI work to handler. Exceptions thrown while the
     * request is set up are printed and swallowed, so the click then gives no feedback.
     */
    public void getVersion(String userId) {
        try {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            // The request body is an empty map turned into JSON, so the server gets no parameters
            // beyond what userId carries.
            String requestData = NetworkManager.getinstance().mapToJson(requestParams);
            NetworkManager.getinstance().postDataFromServe("https://api.example/apk", requestData, userId, new DataBackInterFace() {
                @Override
                public String onSuccess(String data) {
                    System.out.println(data);
                    UpData upData = new Gson().fromJson(data, UpData.class);
                    // Only a reply code of "0" leads to a version comparison; any other code ends
                    // here with no toast.
                    if (upData.code.equals("0")) {
                        // The parsed data travels to handler as a Message with what 1, and the
                        // toast or update dialog is shown in handleMessage.
                        Message msg = new Message();
                        msg.obj = upData.data;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                    return null;
                }

                @Override
                public void onFailure(String data) {
                    ToastUtil.showMessage("网络异常");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前程序的版本号
     */
    public static String getAppVersionName(Context context) {
        // Returns the empty starting value when NameNotFoundException is thrown, which is caught
        // and ignored.
        String versionName = "";
        try {
            versionName = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so its messages
     * are handled on the thread that built the activity. Only what 1 is acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                UpData.Data data = (UpData.Data) msg.obj;
                // The check is a strict greater-than: a server version_code of 12 against an
                // installed 11 starts the update, while 11 against 11 shows the up-to-date toast.
                if (data.version_code > MainActivity.getVersionCode(AboutActivity.this)) {

                    // The download URL is the fixed uploads prefix with apk_path appended as is,
                    // and content becomes the dialog message.
                    MainActivity.checkUpdate("https://api.example/uploads/"+data.apk_path, "版本更新", data.content);
                } else {
                    ToastUtil.showMessage("已是最新版本");
                }
            }
            super.handleMessage(msg);
        }
    };
}
