/*
 * Shows one system message passed in through intent extras and tells the server it has been read.
 * initVar reads the id, content and time extras, and initView finds the text views. initAttr posts
 * the read mark only when a stored "User" login is present, using its token. initAction fills the
 * views, so it relies on the first two steps having run. The time extra is read as seconds and
 * shown to the minute.
 */
package com.velleno.bodhi.community.cn.home;

import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SystemMessageActivity extends ToolsActivity {
    TextView title, time, content;
    String id, content_tv, time_tv;

    @Override
    public void initVar() {
        id = getIntent().getStringExtra("id");
        content_tv = getIntent().getStringExtra("content");
        time_tv = getIntent().getStringExtra("time");
    }

    @Override
    public void initView() {
        content = (TextView) findViewById(R.id.content);
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
    }

    @Override
    public void initAttr() {
        LoginResult loginResult = (LoginResult) SpUtils.getObject(SystemMessageActivity.this, "User");
        if (loginResult != null) {
            setMessageStatus(loginResult.data.token, id);
        }
    }

    @Override
    public void initAction() {
        content.setText(content_tv);
        // Appending "000" turns seconds into milliseconds, so "5" becomes 5000; the extra must be
        // a numeric string, or Long.parseLong throws.
        time.setText(getData(time_tv + "000"));
    }

    public String getData(String string) {
        // Formats as year/month/day hour:minute in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date(Long.parseLong(string));
        return simpleDateFormat.format(date);
    }
    @Override
    public int setLayout() {
        return R.layout.activity_system_message;
    }

    //标记消息为已读
    public void setMessageStatus(String token, String id) {
        try {
            Map map = new HashMap();
            map.put("um_id", id);
            String jsonString = NetworkManager.getinstance().mapToJson(map);
            // The request body is a JSON object whose only key is um_id, and the token is sent
            // separately. Both callbacks only log the reply, so the screen does not change whether
            // the mark succeeds or fails, and any exception while building the request is printed.
            NetworkManager.getinstance().postDataFromServe("https://api.example/user/message/read"
                    , jsonString, token, new DataBackInterFace() {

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
}
