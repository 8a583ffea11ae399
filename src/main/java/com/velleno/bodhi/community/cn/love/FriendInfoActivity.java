/*
 * Profile page of another user. The "id" extra and the stored login token go to
 * FriendsInfoPresenter, whose reply fills the picture and text views. The add button asks the
 * presenter to add this person. On success the page reloads through initAttr, so the status line
 * and button follow the new friend state. Without a stored user, both loading and adding open
 * LoginActivity instead.
 */
package com.velleno.bodhi.community.cn.love;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LoveInfoResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.FriendsInfoPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

/**
 * 功能描述:交友资料 ("id" = the person's user_id); friend_status "1" means already friends.
 */
public class FriendInfoActivity extends ToolsActivity implements FriendsInfoPresenter.FriendsInfoView {
    ImageView img;
    TextView name, sex, age, address, height, weight, job, interest, manifesto, state, add;
    String id;
    FriendsInfoPresenter friendsInfoPresenter;

    @Override
    public int setLayout() {
        return R.layout.activity_friend_info;
    }

    @Override
    public void initVar() {
        // May be null when the starter passes no "id"; it goes to the presenter unchanged for both
        // loading and adding.
        id = getIntent().getStringExtra("id");
        friendsInfoPresenter = new FriendsInfoPresenter(this);
    }

    @Override
    public void initView() {
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);
        sex = findViewById(R.id.sex);
        age = findViewById(R.id.age);
        address = findViewById(R.id.address);
        height = findViewById(R.id.height);
        weight = findViewById(R.id.weight);
        job = findViewById(R.id.job);
        interest = findViewById(R.id.interest);
        manifesto = findViewById(R.id.manifesto);
        state = findViewById(R.id.state);
        add = findViewById(R.id.add);
    }

    @Override
    public void initAttr() {
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        if (user != null) {
            friendsInfoPresenter.getFriendsInfo(id, user.data.token);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void initAction() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult user = (LoginResult) SpUtils.getObject(FriendInfoActivity.this, "User");
                if (user != null) {
                    friendsInfoPresenter.addFriends(id, "1", user.data.token);
                } else {
                    startActivity(new Intent(FriendInfoActivity.this, LoginActivity.class));
                }
            }
        });
    }

    @Override
    public void getFriendsInfo(LoveInfoResult loveInfoResult) {
        // A reply without data leaves every view as it was, including the status shown before a
        // reload.
        if (loveInfoResult.data == null) {
            return;
        }
        LoveInfoResult.Data data = loveInfoResult.data;
        setImage(img, "https://media.example/uploads/" + data.pic, 5);
        name.setText(data.name);
        // Only "2" shows 女; any other value, null included, shows 男.
        sex.setText("2".equals(data.sex) ? "女" : "男");
        // Units are appended as text; for example, age 30 shows 30岁, height 175 shows 175cm and
        // weight 60 shows 60kg.
        age.setText(data.age + "岁");
        address.setText(data.address);
        height.setText(data.height + "cm");
        weight.setText(data.weight + "kg");
        job.setText(data.job);
        interest.setText(data.interest);
        manifesto.setText(data.manifesto);
        // Only "1" counts as already friends and hides the add button; any other status shows 未添加
        // and makes the button visible again.
        if ("1".equals(data.friend_status)) {
            state.setText("已是好友");
            add.setVisibility(View.GONE);
        } else {
            state.setText("未添加");
            add.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addFriends(CurrencyResult currencyResult) {
        ToastUtil.showMessage("添加成功");
        // Reloading instead of editing the views directly lets the server's friend_status decide
        // what the page shows after adding.
        initAttr();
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
