/*
 * A settings screen where each row opens something else: safety settings, feedback, address
 * management, or a phone dialer for support. Another row logs the user out. Logging out asks for
 * confirmation, then resets MainActivity.page to 1 and deletes the stored login and two record
 * entries. It then opens LoginActivity, logs out of the RongIM messaging client and finishes this
 * screen. The back image simply finishes the activity.
 */
package com.velleno.bodhi.community.cn.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import io.rong.imkit.RongIM;

public class SettingActivity extends FragmentActivity {

    public static final String TAG = "SettingActivity";

    private ImageView img_back;
    private RelativeLayout rl_safe_setting, rl_kefu, rl_ad, rl_log_out, rl_address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        img_back = findViewById(R.id.img_back);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("设置");
        rl_safe_setting = findViewById(R.id.rl_safe_setting);
        rl_kefu = findViewById(R.id.rl_kefu);
        rl_ad = findViewById(R.id.rl_ad);
        rl_log_out = findViewById(R.id.rl_log_out);
        rl_address = findViewById(R.id.rl_address);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_safe_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SafeActivity.class);
                startActivity(intent);
            }
        });
        rl_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer with the fixed support number. The user
                // still places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:10000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
        rl_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });
        rl_log_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult loginResult = (LoginResult) SpUtils.getObject(SettingActivity.this, "User");
                // With no stored login there is nothing to sign out of, so the tap is ignored and
                // no dialog appears.
                if (loginResult == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确定退出登录");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets MainActivity's shared static page value to 1 before the stored
                        // data is wiped.
                        MainActivity.page = 1;
                        // "User" is the record other screens such as SafeActivity read to decide
                        // whether someone is signed in. Removing it makes them treat the user as
                        // logged out.
                        SpUtils.clearData(SettingActivity.this, "User");
                        SpUtils.clearData(SettingActivity.this, "MyRecord");
                        SpUtils.clearData(SettingActivity.this, "SeachRecord");
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        // LoginActivity is started before this screen finishes, so a screen is
                        // waiting when this one closes.
                        startActivity(intent);
                        dialog.dismiss();
                        // Ends the RongIM session as well as the local login, so messaging is not
                        // left signed in for the departing account.
                        RongIM.getInstance().logout();
                        finish();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" only closes the dialog; nothing is cleared.
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });

        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AddressAdministrationActivity.class);
                startActivity(intent);
            }
        });
    }


}
