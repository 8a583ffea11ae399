/*
 * Shows the result of a failed registration review and lets the user resubmit. The integer extra
 * "type" (0 to 3) picks which of four status endpoints is queried with the cached user's token.
 * The reply is parsed in the network callback into the shared status field, and a message to the
 * handler carries the outcome to the main thread. There the opinion text is shown, or a toast
 * reports failure. The button reopens DoctorRegisteredActivity with the same type and closes this
 * screen.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.bean.Status;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.Utils;

public class AuditFailedActivity extends ToolsActivity {
    ImageView img_back;
    TextView tv_title;
    Button btn_login;
    TextView content;
    Status status;
    /**
     * Registration kind from the launching intent, defaulting to 0 when absent; values outside 0
     * to 3 leave both the status query and the resubmit button doing nothing.
     */
    int type;
    @Override
    public void initVar() {
        type = getIntent().getIntExtra("type",0);
    }

    @Override
    public void initView() {
        btn_login = findViewById(R.id.btn_login);
        content = findViewById(R.id.content);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("审核结果");
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initAttr() {
        // Reads the cached login object saved under the key "User"; its token authenticates the
        // status request.
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        if(type == 0){
            getStatus("https://backend.example/register/ride/status",user.data.token);
        } else if(type == 1){
            getStatus("https://backend.example/register/doctor/status",user.data.token);
        } else if(type == 2){
            getStatus("https://backend.example/register/nurse/status",user.data.token);
        } else if(type == 3){
            getStatus("https://backend.example/register/shop/status",user.data.token);
        }

    }

    @Override
    public void initAction() {

        // All four branches do the same thing: pass the current type on so the registration form
        // opens for the same role, then finish so back does not return to this result.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 0){
                    Intent intent  = new Intent(AuditFailedActivity.this, DoctorRegisteredActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    finish();
                } else if(type == 1){
                    Intent intent  = new Intent(AuditFailedActivity.this, DoctorRegisteredActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    finish();
                } else if(type == 2){
                    Intent intent  = new Intent(AuditFailedActivity.this, DoctorRegisteredActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    finish();
                } else if(type == 3){
                    Intent intent  = new Intent(AuditFailedActivity.this, DoctorRegisteredActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_audit_failed;
    }
    // 200: success, 201: server returned an error code, 202: request failed
    private Handler handler = new Handler(){
        // Runs on the looper of the thread that built the activity, the main thread for a launched
        // activity, so touching content here is allowed even though the reply arrived in a
        // callback.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200){
                // Shows the opinion string from the data of the status parsed by getStatus before
                // this message was sent.
                content.setText(status.getData().getOpinion());
            }else if (msg.what == 201){
                Toast.makeText(AuditFailedActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 202){
                Toast.makeText(AuditFailedActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
            }

        }
    } ;
    public void getStatus(String url,String token){
        NetworkManager.getinstance().postDataFromServe(url, null, token, new DataBackInterFace() {
            @Override
            public String onSuccess(String json) {
                // Parsed before the emptiness check; when json is empty no message is sent at all,
                // so the body keeps its layout text and no toast appears.
                status = Utils.jsonToStatus(json);
                if (!TextUtils.isEmpty(json)) {

                    // A code of 0 counts as success; any other code, e.g. 1, takes the 201 path
                    // and only shows a toast.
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
            }
        });
    }
}
