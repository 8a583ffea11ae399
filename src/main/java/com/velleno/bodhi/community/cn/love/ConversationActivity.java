/*
 * Chat screen. It reads the partner id and title from the launching URI, adds the chat kit's
 * ConversationFragment, and asks ConversationPresenter for the partner's profile using the stored
 * login token. The profile reply fills the header and refreshes the kit's user cache, so messages
 * show the partner's name and picture. The block button asks for confirmation in a dialog, then
 * asks the presenter to block userID; on success the screen closes. Without a stored user, both
 * paths open LoginActivity instead.
 */
package com.velleno.bodhi.community.cn.love;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LifeInfoResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.ConversationPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.UserInfo;

/**
 * 功能描述:聊天. Opened by the chat kit's rong://<package>/conversation/<type>?targetId=…&title=… intent;
 * hosts the kit's conversation fragment under the partner's profile.
 */
public class ConversationActivity extends ToolsActivity implements ConversationPresenter.ConversationView {
    /**
     * The partner's user id; the kit's targetId replaces it when the intent carries one.
     */
    public static String userID;
    TextView titleName, block, name, info;
    ImageView img;
    /**
     * Taken from the URI's title parameter; when it is null or empty, getInfo puts the partner's
     * name in the title.
     */
    String title;
    ConversationPresenter conversationPresenter;

    @Override
    public int setLayout() {
        return R.layout.activity_conversation;
    }

    @Override
    public void initVar() {
        conversationPresenter = new ConversationPresenter(this);
        // With no data URI, userID keeps whatever value the static field already holds from an
        // earlier use.
        Uri uri = getIntent().getData();
        if (uri != null) {
            // An empty or absent targetId also leaves the previous userID in place.
            if (!TextUtils.isEmpty(uri.getQueryParameter("targetId"))) {
                userID = uri.getQueryParameter("targetId");
            }
            title = uri.getQueryParameter("title");
        }
    }

    @Override
    public void initView() {
        titleName = findViewById(R.id.titleName);
        block = findViewById(R.id.block);
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);
        info = findViewById(R.id.info);
        // The kit's fragment fills R.id.conversation without a back-stack entry, so back closes
        // the whole screen.
        getSupportFragmentManager().beginTransaction().add(R.id.conversation, new ConversationFragment()).commit();
    }

    @Override
    public void initAttr() {
        titleName.setText(title);
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        if (user != null) {
            // Type 1 is passed to the presenter; the getInfo callback here ignores its type
            // argument.
            conversationPresenter.getInfo(1, userID, user.data.token);
        } else {
            // This screen stays open behind LoginActivity; it is not finished.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void initAction() {
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this);
                builder.setMessage("确定拉黑对方吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user is read again when the block is confirmed, not when the dialog
                        // opened.
                        LoginResult user = (LoginResult) SpUtils.getObject(ConversationActivity.this, "User");
                        if (user != null) {
                            conversationPresenter.Block(userID, user.data.token);
                        } else {
                            startActivity(new Intent(ConversationActivity.this, LoginActivity.class));
                        }
                    }
                });
                // A null listener on the negative button just closes the dialog.
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
    }

    /**
     * The partner's dating profile; its name and picture also go to the kit's user cache.
     */
    @Override
    public void getInfo(int type, LifeInfoResult infoResult) {
        // A reply without data leaves the header and the kit's cache as they were.
        if (infoResult.data == null) {
            return;
        }
        LifeInfoResult.Data data = infoResult.data;
        // data.pic is appended to the uploads base, and the same URL is both shown and put in the
        // kit's cache.
        String pic = "https://media.example/uploads/" + data.pic;
        setImage(img, pic, 5);
        name.setText(data.name);
        // Only "2" gives 女; "1", null or anything else gives 男. For example, sex "2", age 25 and
        // address X show 女 · 25岁 · X.
        info.setText(("2".equals(data.sex) ? "女" : "男") + " · " + data.age + "岁 · " + data.address);
        // The URI's title wins; the partner's name is used only when none was given.
        if (TextUtils.isEmpty(title)) {
            titleName.setText(data.name);
        }
        // Updates RongIM's cached name and avatar for userID, which the conversation view uses for
        // the partner's messages.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userID, data.name, Uri.parse(pic)));
    }

    @Override
    public void Block(CurrencyResult currencyResult) {
        ToastUtil.showMessage("已拉黑");
        // Closing right after the block returns to the previous screen.
        finish();
    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
