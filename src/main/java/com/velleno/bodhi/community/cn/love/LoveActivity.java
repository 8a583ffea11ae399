/*
 * Tab host of the dating section. A RadioGroup of four buttons switches between lazily created
 * fragments inside R.id.fragment and sets the title. On start it picks a tab from the "Type"
 * extra. For a logged-in user it also loads the own dating profile through MyLovePresenter, and an
 * empty profile switches to the profile tab. Camera and picker results reach this activity and are
 * forwarded to the profile fragment.
 */
package com.velleno.bodhi.community.cn.love;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LoveInfoResult;
import com.velleno.bodhi.community.cn.fragment.love.ConversationListFragment1;
import com.velleno.bodhi.community.cn.fragment.love.FriendsFragment;
import com.velleno.bodhi.community.cn.fragment.love.LoveSquareFragment;
import com.velleno.bodhi.community.cn.fragment.love.MyLoveFragment;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.MyLoveView;
import com.velleno.bodhi.community.cn.presenter.impl.MyLovePresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

/**
 * 功能描述:聊爱 (广场、好友、消息、我的资料)
 * "Type" "1" opens the message tab; anything else the square.
 */
public class LoveActivity extends ToolsActivity implements MyLoveView {
    private RadioGroup rg;
    private RadioButton square, friends, message, mine;
    /**
     * Each stays null until its tab is first chosen. After that it is kept and only hidden or
     * shown, so its state survives tab switches.
     */
    private Fragment SquareFm = null, FriendsFm = null, MessageFm = null;
    /**
     * Typed as MyLoveFragment so onActivityResult can call onActivityResult1 on it.
     */
    private MyLoveFragment MyLoveFm = null;
    TextView titleName;
    String type;
    MyLovePresenter myLovePresenter;

    @Override
    public int setLayout() {
        return R.layout.activity_love;
    }

    @Override
    public void initVar() {
        type = getIntent().getStringExtra("Type");
        myLovePresenter = new MyLovePresenter(this);
    }

    @Override
    public void initView() {
        rg = findViewById(R.id.rg);
        square = findViewById(R.id.rb_square);
        friends = findViewById(R.id.rb_friends);
        message = findViewById(R.id.rb_message);
        mine = findViewById(R.id.rb_mine);
        titleName = findViewById(R.id.titleName);
        // Every setChecked from here on runs this listener, which is what creates and shows the
        // tabs' fragments.
        rg.setOnCheckedChangeListener(new RadioGroupOnCheckedChangeListener());
    }

    @Override
    public void initAttr() {
        // Checking a button instead of adding a fragment directly sends the first tab through the
        // listener, so its fragment is created there like any other.
        if ("1".equals(type)) {
            message.setChecked(true);
        } else {
            square.setChecked(true);
        }
        // Each tab sends a person who is not logged in to LoginActivity itself.
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        // Without a stored user no profile check is made, and the chosen tab stays as it is.
        if (user != null) {
            getInfo(user.data.token);
        }
    }

    @Override
    public void initAction() {

    }

    /**
     * After the profile is saved: back to the square.
     */
    public void setPage() {
        // Checking the square runs the listener, which hides the profile fragment and shows the
        // kept square fragment.
        square.setChecked(true);
    }

    /**
     * Loads the own dating profile; without one the person is sent to fill it in first.
     */
    public void getInfo(String token) {
        myLovePresenter.getInfo(token);
    }

    @Override
    public void getInfo(LoveInfoResult loveInfoResult) {
        // Either a missing data object or an empty name counts as no profile; for example, data
        // with name "" also switches to 我的资料.
        if (loveInfoResult.data == null || TextUtils.isEmpty(loveInfoResult.data.name)) {
            ToastUtil.showMessage("请先完善交友资料");
            // Switching to this tab creates MyLoveFm on first use, so it exists to receive later
            // photo results.
            mine.setChecked(true);
        }
    }

    @Override
    public void upLoadPic(CurrencyResult currencyResult) {

    }

    @Override
    public void addInfo(CurrencyResult currencyResult) {

    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * The camera (10001) and Matisse (10101) are started from this activity for MyLoveFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before the profile tab was ever opened are dropped because MyLoveFm
        // is still null; any other request code goes no further than super.
        if ((requestCode == MyLoveFragment.REQUEST_TAKE_PHOTO_CODE || requestCode == 10101) && MyLoveFm != null) {
            MyLoveFm.onActivityResult1(requestCode, resultCode, data);
        }
    }

    private final class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //隐藏所有的Fragment
            if (SquareFm != null) getSupportFragmentManager().beginTransaction().hide(SquareFm).commit();
            if (FriendsFm != null) getSupportFragmentManager().beginTransaction().hide(FriendsFm).commit();
            if (MessageFm != null) getSupportFragmentManager().beginTransaction().hide(MessageFm).commit();
            if (MyLoveFm != null) getSupportFragmentManager().beginTransaction().hide(MyLoveFm).commit();
            // An id outside the four cases leaves every fragment hidden and the title unchanged.
            switch (checkedId) {
                case R.id.rb_square:
                    // The first visit adds a new fragment and later visits only show it, so each
                    // tab's add runs at most once.
                    if (SquareFm == null) {
                        SquareFm = new LoveSquareFragment();
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment, SquareFm).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(SquareFm).commit();
                    }
                    titleName.setText("交友广场");
                    break;
                case R.id.rb_friends:
                    if (FriendsFm == null) {
                        FriendsFm = new FriendsFragment();
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment, FriendsFm).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(FriendsFm).commit();
                    }
                    titleName.setText("我的好友");
                    break;
                case R.id.rb_message:
                    if (MessageFm == null) {
                        MessageFm = new ConversationListFragment1();
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment, MessageFm).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(MessageFm).commit();
                    }
                    titleName.setText("消息");
                    break;
                case R.id.rb_mine:
                    if (MyLoveFm == null) {
                        MyLoveFm = new MyLoveFragment();
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment, MyLoveFm).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(MyLoveFm).commit();
                    }
                    titleName.setText("我的资料");
                    break;
            }
            // The checked tab gets R.color.text33 and the other three get R.color.text99.
            square.setTextColor(getResources().getColor(checkedId == R.id.rb_square ? R.color.text33 : R.color.text99));
            friends.setTextColor(getResources().getColor(checkedId == R.id.rb_friends ? R.color.text33 : R.color.text99));
            message.setTextColor(getResources().getColor(checkedId == R.id.rb_message ? R.color.text33 : R.color.text99));
            mine.setTextColor(getResources().getColor(checkedId == R.id.rb_mine ? R.color.text33 : R.color.text99));
        }
    }
}
