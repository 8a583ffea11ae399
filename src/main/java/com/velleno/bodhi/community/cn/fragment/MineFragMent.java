/*
 * Shows the signed-in user's profile page and sends each tap to the matching screen. A login
 * record is read from SpUtils under "User", and its token is used to fetch the profile on start,
 * on resume and whenever the fragment is shown or hidden. The network callback parses the reply
 * into mPersonInfo and posts code 200, 201 or 202 to the handler. The handler then fills the views
 * and caches the profile fields, opens login, or shows a toast. Most taps need a stored login and
 * otherwise open LoginActivity. With no login stored, onResume and onHiddenChanged blank the views
 * and the cached fields.
 */
package com.velleno.bodhi.community.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.bean.PersonInfo;
import com.velleno.bodhi.community.cn.doctor.BonusActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.home.MessageActivity;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.mine.AboutActivity;
import com.velleno.bodhi.community.cn.mine.AppointmentActivity;
import com.velleno.bodhi.community.cn.mine.BalanceTypeActivity;
import com.velleno.bodhi.community.cn.mine.ChangePersonActivity;
import com.velleno.bodhi.community.cn.mine.HealthRecordActivity;
import com.velleno.bodhi.community.cn.mine.PersonInfoActivity;
import com.velleno.bodhi.community.cn.mine.SettingActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.travel.TravelListActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

/**
 * Every clickable view registers this fragment as its listener, so a single onClick, keyed by view
 * id, handles all taps.
 */
public class MineFragMent extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MineFragMent";
    private RelativeLayout rl_pay_order, rl_balance, rl_health, rl_person_type, rl_setting, rl_about;
    private ImageView img_person_info, img_message;
    private TextView tv_see_doctor, tv_relax, tv_help, tv_nick_name, tv_run, tv_drug_order, tv_idle_order, lvyou_order, guahao_order, shenfen,tv_id;
    private TextView tv_sign;
    /**
     * Assigned in onSuccess before a message is sent, so the handler reads the reply that was
     * parsed last; it is null when Gson parsed an empty body.
     */
    PersonInfo mPersonInfo;

    /**
     * These are filled from each code-200 reply and blanked when no login is stored. Only the
     * profile-image tap reads them, passing them on as extras. Until the first reply arrives, the
     * strings are still null and sex is 0.
     */
    String Avatar, instro, nickname, birthday, address, tel, id;
    int sex;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, and
     * handleMessage runs there. The message codes are: 200 for a parsed reply with code 0, 201 for
     * server code 888, and 202 for a transport failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the fragment has left its activity has nothing to show or open.
            if (!isAdded()) return;
            // Every field below comes from mPersonInfo.getData(), so a reply with code 0 but no
            // data object would fail here.
            if (msg.what == 200) {
                if (mPersonInfo != null) {
                    tv_nick_name.setText(mPersonInfo.getData().getNickname());
                    tv_sign.setText(mPersonInfo.getData().getIntro());

                    Avatar = mPersonInfo.getData().getAvatar();
                    instro = mPersonInfo.getData().getIntro();
                    nickname = mPersonInfo.getData().getNickname();
                    sex = mPersonInfo.getData().getSex();
                    birthday = mPersonInfo.getData().getBirthday();
                    address = mPersonInfo.getData().getAddress();
                    tel = mPersonInfo.getData().getPhone();
                    id = mPersonInfo.getData().getUser_id();
                    // The user id is left-padded by setID, so "42" is shown as "ID:000042".
                    tv_id.setText("ID:" + setID(mPersonInfo.getData().getUser_id()));

                    // The avatar value from the reply is added to the uploads path to build the
                    // image URL.
                    Glide.with(mContext).load("https://server.example/uploads/" + mPersonInfo.getData().getAvatar()).into(img_person_info);
                }
            } else if (msg.what == 201) {
                // Code 888 from the server leads here, and the user is sent to the login screen.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else if (msg.what == 202) {
                // This is reached only from onFailure. Replies with codes other than 0 and 888
                // send no message at all.
                ToastUtil.showMessage("网络异常");
            }
        }
    };

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onStart() {
        // The fetch runs only when a login is stored (see initData). onResume follows onStart and
        // makes its own request as well.
        super.onStart();
        String url = "https://server.example/user/info";
        initData(url);
    }

    @Override
    public void initView(View view) {
        // Every lookup must run before initListener, which calls setOnClickListener on these
        // references.
        rl_balance = (RelativeLayout) view.findViewById(R.id.rl_balance);
        rl_pay_order = (RelativeLayout) view.findViewById(R.id.rl_pay_order);
        rl_health = (RelativeLayout) view.findViewById(R.id.rl_health);
        rl_person_type = (RelativeLayout) view.findViewById(R.id.rl_person_type);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        img_person_info = (ImageView) view.findViewById(R.id.img_person_info);
        img_message = (ImageView) view.findViewById(R.id.img_message);
        tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        // The about row uses the layout id rl_7, and onClick matches that same id.
        rl_about = (RelativeLayout) view.findViewById(R.id.rl_7);
        tv_see_doctor = (TextView) view.findViewById(R.id.tv_see_doctor);
        tv_relax = (TextView) view.findViewById(R.id.tv_relax);
        tv_help = (TextView) view.findViewById(R.id.tv_help);
        tv_run = (TextView) view.findViewById(R.id.tv_run);
        tv_drug_order = (TextView) view.findViewById(R.id.tv_drug_order);
        tv_idle_order = (TextView) view.findViewById(R.id.tv_idle_order);
        lvyou_order = (TextView) view.findViewById(R.id.lvyou_order);
        guahao_order = (TextView) view.findViewById(R.id.guahao_order);
        shenfen = (TextView) view.findViewById(R.id.shenfen);
        tv_id = (TextView) view.findViewById(R.id.tv_id);
    }

    @Override
    public void initListener() {
        // All of these views call back into onClick below, which tells them apart by view id.
        rl_balance.setOnClickListener(this);
        rl_pay_order.setOnClickListener(this);
        rl_health.setOnClickListener(this);
        rl_person_type.setOnClickListener(this);
        img_person_info.setOnClickListener(this);
        img_message.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        tv_see_doctor.setOnClickListener(this);
        tv_relax.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_nick_name.setOnClickListener(this);
        tv_run.setOnClickListener(this);
        tv_drug_order.setOnClickListener(this);
        tv_idle_order.setOnClickListener(this);
        lvyou_order.setOnClickListener(this);
        guahao_order.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The login record is read again on every tap, so a login or logout made on another screen
        // takes effect at once. A null record means nobody is signed in.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
        switch (v.getId()) {
            // The about page is the only target that opens without checking for a login.
            case R.id.rl_7:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
            case R.id.tv_see_doctor:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // The page address travels in the "Url" extra to WebViewActivity. The relax, help,
                // run, drug-order and idle-order cases below follow the same pattern with their
                // own pages.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("Url", "https://server.example/html/gxf/html/healthHousekeeper/accompanyOrder.html");
                startActivity(intent);
                break;
            case R.id.tv_relax:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent1 = new Intent(mContext, WebViewActivity.class);
                intent1.putExtra("Url", "https://server.example/html/mx/html/wonderfulActivity/myLeisure.html");
                startActivity(intent1);
                break;
            case R.id.tv_help:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent2 = new Intent(mContext, WebViewActivity.class);
                intent2.putExtra("Url", "https://server.example/html/mx/html/helpEach/myrelease.html");
                startActivity(intent2);
                break;
            // Tapping the nickname does something only when signed out; for a signed-in user the
            // tap is ignored.
            case R.id.tv_nick_name:
                if (loginResult == null) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.rl_person_type:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(mContext, ChangePersonActivity.class));
                break;
            case R.id.img_message:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.rl_balance:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent3 = new Intent(mContext, BonusActivity.class);
                // BonusActivity is given the int extra "type" with the value 4.
                intent3.putExtra("type", 4);
                startActivity(intent3);
                break;
            case R.id.rl_pay_order:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(mContext, BalanceTypeActivity.class));
                break;
            case R.id.rl_health:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(mContext, HealthRecordActivity.class));
                break;
            case R.id.tv_run:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent4 = new Intent(mContext, WebViewActivity.class);
                intent4.putExtra("Url", "https://server.example/html/mx/html/legwork/myorder.html");
                startActivity(intent4);
                break;
            case R.id.guahao_order:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent5 = new Intent(mContext, AppointmentActivity.class);
                // This "type" extra is the String "1", not an int, so the receiving activity has
                // to read it as a string.
                intent5.putExtra("type", "1");
                startActivity(intent5);
                break;
            case R.id.tv_drug_order:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent6 = new Intent(mContext, WebViewActivity.class);
                intent6.putExtra("Url", "https://server.example/html/zwm/html/goods/order_list.html");
                startActivity(intent6);
                break;
            case R.id.tv_idle_order:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent7 = new Intent(mContext, WebViewActivity.class);
                intent7.putExtra("Url", "https://server.example/html/zwm/html/market/order_list.html");
                startActivity(intent7);
                break;
            case R.id.lvyou_order:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent8 = new Intent(getActivity(), TravelListActivity.class);
                // TravelListActivity receives "Title" as the String "3".
                intent8.putExtra("Title", "3");
                startActivity(intent8);
                break;
            case R.id.rl_setting:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
            case R.id.img_person_info:
                if (loginResult == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // The cached profile fields are forwarded as extras. A tap made before the first
                // successful reply sends null strings and sex 0.
                Intent intent9 = new Intent(mContext, PersonInfoActivity.class);
                intent9.putExtra("Avatar", Avatar);
                intent9.putExtra("instro", instro);
                intent9.putExtra("nickname", nickname);
                intent9.putExtra("sex", sex);
                intent9.putExtra("birthday", birthday);
                intent9.putExtra("address", address);
                intent9.putExtra("tel", tel);
                intent9.putExtra("id", id);
                startActivity(intent9);
                break;
        }
    }

    /**
     * Gson maps the reply onto PersonInfo. An empty string yields null rather than an exception.
     */
    public static PersonInfo jsonToPersonInfo(String json) {
        return new Gson().fromJson(json, PersonInfo.class);
    }

    /**
     * No request is made when no login is stored, so the views keep whatever they showed before.
     */
    private void initData(String url) {
        // 检查用户数据
        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
        if (loginResult != null) {
            // The token stored with the login record authorises the profile request.
            getMineData(url, loginResult.data.token);
        }
    }

    /**
     * 用户数据
     */
    public void getMineData(String url, String token) {
        // The request is posted with null parameters, and only the token identifies the user.
        NetworkManager.getinstance().postDataFromServe(url, null, token, new DataBackInterFace() {
            @Override
            public String onSuccess(String json) {
                LoggerZL.i(TAG, "获取个人信息 json=" + json);
                // Parsing happens before the emptiness check below. For an empty body, mPersonInfo
                // becomes null and no message is sent.
                mPersonInfo = jsonToPersonInfo(json);
                if (!TextUtils.isEmpty(json)) {
                    // Any code other than 0 or 888 sends nothing, so the screen keeps the values
                    // from the previous reply.
                    if (mPersonInfo.getCode() == 0) {
                        handler.sendEmptyMessage(200);
                    } else if (mPersonInfo.getCode() == 888) {
                        handler.sendEmptyMessage(201);
                    }
                }
                // The callback's return value is always null.
                return null;
            }

            @Override
            public void onFailure(String error) {
                // The failure message is queued before logging. The handler shows the toast only
                // while the fragment is added.
                handler.sendEmptyMessage(202);
                LoggerZL.i(TAG, "获取个人信息onFailure json=" + error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment refreshes each time it comes back to the foreground, for example when
        // returning from login or settings, so a new login shows right away.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
        if (loginResult != null) {
            getMineData("https://server.example/user/info", loginResult.data.token);
        } else {
            if (loginResult == null) {
                // The views and cached fields are reset, so a signed-out user does not see or
                // forward the last account's data.
                tv_nick_name.setText("未登录");
                tv_sign.setText("");
                Avatar = "";
                instro = "";
                nickname = "";
                sex = 0;
                birthday = "";
                address = "";
                tel = "";
                id = "";
                tv_id.setText("ID:");
                // The empty model is handed to Glide in place of the avatar URL.
                Glide.with(mContext).load("").into(img_person_info);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("hidden:" + hidden);
        // The refresh-or-reset steps repeat those in onResume, so the profile stays current when a
        // show/hide transaction changes which fragment is visible.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
        if (loginResult != null) {
            getMineData("https://server.example/user/info", loginResult.data.token);
        } else {
            if (loginResult == null) {
                tv_nick_name.setText("未登录");
                tv_sign.setText("");
                Avatar = "";
                instro = "";
                nickname = "";
                sex = 0;
                birthday = "";
                address = "";
                tel = "";
                id = "";
                tv_id.setText("ID:");
                Glide.with(mContext).load("").into(img_person_info);
            }
        }
    }



    /**
     * 将 ID 左侧补零到至少 6 位
     */
    public String setID(String id) {
        // A null id throws NullPointerException at length(). Ids of six or more characters come
        // back unchanged, so "1234567" stays as it is.
        String idPlus = id;
        if (idPlus.length() < 6) {
            // The shortfall is the number of zeros to prepend. For "12", dValue is 4 and the loop
            // builds "0000", which gives "000012".
            int dValue = 6 - idPlus.length();
            String bu0 = "";
            for (int i = 0; i < dValue; i++) {
                bu0 = bu0 + "0";
            }
            idPlus = bu0 + idPlus;
        }
        return idPlus;
    }
}
