/*
 * Plain list screen that shows ChatAdapter's rows in the layout's listView; it sends no requests
 * and sets up no actions.
 */
package com.velleno.bodhi.community.cn.love;

import android.widget.ListView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.ChatAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;

/**
 * 功能描述:聊天列表, the host of ChatAdapter's rows. Nothing in the app starts it.
 */
public class ChatActivity extends ToolsActivity {
    ListView listView;
    ChatAdapter chatAdapter;

    @Override
    public int setLayout() {
        return R.layout.activity_chat;
    }

    @Override
    public void initVar() {

    }

    @Override
    public void initView() {
        listView = findViewById(R.id.listView);
        // The adapter receives only this activity and no data from it.
        chatAdapter = new ChatAdapter(this);
        listView.setAdapter(chatAdapter);
    }

    @Override
    public void initAttr() {

    }

    @Override
    public void initAction() {

    }
}
