/*
 * Account page for a service role, showing a total and a current amount and linking to work,
 * order, withdrawal and balance-history screens. The integer extra "type" becomes personType,
 * which drives three things: which labels and rows are visible in onCreate, which pair of amounts
 * the handler writes, and which string type code each linked screen receives. Every onResume
 * reloads the account with the cached user's token. The network callback stores the parsed reply
 * in mAccountInfo and signals the handler, which updates the views on the main thread.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.bean.AccountInfo;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.mine.BalanceRecordActivity;
import com.velleno.bodhi.community.cn.mine.WithdrawalActivity;
import com.velleno.bodhi.community.cn.mine.WithdrawalRecordActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import java.math.BigDecimal;

public class BonusActivity extends FragmentActivity {
    private static final String TAG = "BonusActivity";
    ImageView img_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        img_back =  findViewById(R.id.back);

        // Defaults to -1 when the extra is missing, which matches no branch below, so the label
        // keeps its layout text and all linked screens get their fallback codes.
        personType =  getIntent().getIntExtra("type",-1);

        tv_bonus = findViewById(R.id.tv_bonus);
        dtx  = findViewById(R.id.dtx);
        tv_1 = findViewById(R.id.tv_1);
        rl_work =  findViewById(R.id.rl_work);
        tvSelectTime = findViewById(R.id.tvSelectTime);
        rl_booking =  findViewById(R.id.rl_booking);
        rl_setting = findViewById(R.id.rl_setting);
        withdrawalRecord = findViewById(R.id.withdrawalRecord);
        withdrawal = findViewById(R.id.withdrawal);
        rl_balance_record = findViewById(R.id.rl_balance_record);
        moneyTitle = findViewById(R.id.moneyTitle);
        mingxi = findViewById(R.id.mingxi);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(personType == 0){
            tvSelectTime.setText("任务广场");
        } else if(personType == 1){
            tvSelectTime.setText("进入工作台");
        } else if(personType == 2){
            tvSelectTime.setText("任务广场");
        } else if(personType == 3){
            tvSelectTime.setText("商家上下架");
        } else if (personType == 4){
            rl_work.setVisibility(View.GONE);
            rl_booking.setVisibility(View.GONE);
            dtx.setVisibility(View.GONE);
            tv_1.setVisibility(View.GONE);
            moneyTitle.setText("余额（元）");
            mingxi.setText("余额明细");
        }

        rl_setting.setVisibility(View.GONE);

        rl_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BonusActivity.this, DoctorWorkActivity.class);
                // The target receives the role as a string, e.g. 1 becomes "1", unlike the int
                // extra this activity was started with.
                intent.putExtra("type", personType+"");
                startActivity(intent);
            }
        });

        rl_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BonusActivity.this, MyOrderActivity.class);
                intent.putExtra("type", personType+"");
                startActivity(intent);
            }
        });

        rl_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BonusActivity.this, PeopleSettingActivity.class);
                intent.putExtra("type", personType+"");
                startActivity(intent);
            }
        });

        withdrawalRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps personType to the code the withdrawal screens expect: 0 sends "3", 2 sends
                // "4", 3 sends "5", 4 sends "2"; any other value, including 1 and the -1 default,
                // sends "6". The withdrawal listener below uses the same table.
                Intent intent = new Intent(BonusActivity.this, WithdrawalRecordActivity.class);
                if(personType == 0){
                    intent.putExtra("type","3");
                } else  if(personType == 2){
                    intent.putExtra("type","4");
                } else if(personType == 3){
                    intent.putExtra("type","5");
                } else if (personType == 4){
                    intent.putExtra("type","2");
                } else{
                    intent.putExtra("type","6");
                }
                startActivity(intent);
            }
        });
        withdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BonusActivity.this, WithdrawalActivity.class);
                if(personType == 0){
                    intent.putExtra("type","3");
                } else  if(personType == 2){
                    intent.putExtra("type","4");
                } else if(personType == 3){
                    intent.putExtra("type","5");
                } else if (personType == 4){
                    intent.putExtra("type","2");
                } else{
                    intent.putExtra("type","6");
                }
                startActivity(intent);
            }
        });

        rl_balance_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same table as for withdrawals, extended: 7, 8 and 9 pass through as "7", "8" and
                // "9", and the fallback is "10" instead of "6", so personType 1 sends "10" here
                // but "6" to the withdrawal screens.
                Intent intent = new Intent(BonusActivity.this, BalanceRecordActivity.class);
                if(personType == 0){
                    intent.putExtra("type","3");
                } else  if(personType == 2){
                    intent.putExtra("type","4");
                } else if(personType == 3){
                    intent.putExtra("type","5");
                } else if (personType == 4){
                    intent.putExtra("type","2");
                } else if (personType == 7){
                    intent.putExtra("type","7");
                } else if (personType == 8){
                    intent.putExtra("type","8");
                } else if (personType == 9){
                    intent.putExtra("type","9");
                } else {
                    intent.putExtra("type","10");
                }
                startActivity(intent);
            }
        });

    }


    TextView tv_bonus;
    TextView dtx;
    TextView tv_1;
    private RelativeLayout rl_work;
    TextView tvSelectTime;
    private RelativeLayout rl_booking;
    private RelativeLayout rl_setting;
    TextView withdrawalRecord;
    TextView withdrawal;
    private RelativeLayout rl_balance_record;
    TextView moneyTitle;
    TextView mingxi;

    /**
     * Role code from the launching intent; set in onCreate and read later by the click listeners
     * and the handler.
     */
    public int personType;
    /**
     * Latest parsed account reply, written in the network callback and read in handleMessage;
     * replaced on every reload from onResume.
     */
    AccountInfo mAccountInfo;
    /**
     * Builds a new Gson per call and maps the raw reply onto AccountInfo by field name.
     */
    public static AccountInfo jsonToAccountInfo(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AccountInfo.class);
    }

    public void getData(String url, String token){
        // Sends an empty body with the token; the outcome reaches the handler as what code 200,
        // 201 or 202.
        NetworkManager.getinstance().postDataFromServe(url, "", token, new DataBackInterFace() {
            @Override
            public String onSuccess(String json) {
                LoggerZL.i(TAG,"账户接口返回数据 json="+json);
                // An empty reply sends no message, so the previous amounts stay on screen without
                // an error toast.
                if (!TextUtils.isEmpty(json)) {
                    mAccountInfo = BonusActivity.jsonToAccountInfo(json);
                    if (mAccountInfo.getCode() == 0) {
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
                LoggerZL.i(TAG,"账户接口返回数据onFailure json="+json);
            }
        });
    }

    // 200: success, 201: server returned an error code, 202: request failed
    private android.os.Handler handler = new android.os.Handler(){
        // Runs on the looper of the thread that created the activity, so the amount views can be
        // written here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200){
                // A success code with no data object leaves the current amounts untouched.
                if(mAccountInfo.getData() == null) {
                    return;
                }
                // Each role has its own pair: tv_bonus gets the total_* amount and tv_1 the
                // matching current one. Type 4 fills only tv_bonus because tv_1 was hidden, and
                // any other type, such as -1, leaves both unchanged.
                if(personType == 0){
                    tv_bonus.setText(getPrice(mAccountInfo.getData().getTotal_ride_balance()));
                    tv_1.setText(getPrice(mAccountInfo.getData().getRide_balance()));
                } else if(personType == 1){
                    tv_bonus.setText(getPrice(mAccountInfo.getData().getTotal_doctor_balance()));
                    tv_1.setText(getPrice(mAccountInfo.getData().getDoctor_balance()));
                } else if(personType == 2){
                    tv_bonus.setText(getPrice(mAccountInfo.getData().getTotal_nurse_balance()));
                    tv_1.setText(getPrice(mAccountInfo.getData().getNurse_balance()));
                } else if(personType == 3){
                    tv_bonus.setText(getPrice(mAccountInfo.getData().getTotal_shop_balance()));
                    tv_1.setText(getPrice(mAccountInfo.getData().getShop_balance()));
                } else if(personType == 4){
                    System.out.println(mAccountInfo.getData().getBalance());
                    tv_bonus.setText(getPrice(mAccountInfo.getData().getBalance()));
                }
            }else if (msg.what == 201){
                Toast.makeText(BonusActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
            }else if (msg.what == 202){
                Toast.makeText(BonusActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Divides the amount string by 100 exactly. BigDecimal keeps the smallest scale that holds the
     * exact result, so "1234" gives "12.34", "50" gives "0.5" and "100" gives "1". The input must
     * parse as a decimal number for the constructor.
     */
    public String getPrice(String balance) {
        BigDecimal b1 = new BigDecimal(balance);
        BigDecimal b2 = new BigDecimal(100);
        BigDecimal b3 = b1.divide(b2);
        return b3.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not just on create, so the amounts refresh after coming back
        // from the withdrawal or history screens. With no cached user, the login screen is started
        // on top and this activity stays beneath it.
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        if(user != null){
            getData("https://backend.example/account",user.data.token);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }

    }
}
