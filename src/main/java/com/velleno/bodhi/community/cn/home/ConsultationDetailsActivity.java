/*
 * Shows one consultation record, chosen by the "id" extra of the launching intent, with its title,
 * content, creation time, a picture grid and the list of replies, and lets the user post a reply.
 * initVar creates the presenter and reads the id, initView binds the views and the reply adapter,
 * and initAttr requests the details with the stored user's token. The presenter answers through
 * the HealthDetailsView callbacks. After a reply is sent, the details are requested again, so the
 * reply list redraws from the server's data.
 */
package com.velleno.bodhi.community.cn.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.ConsultationDetailsAdapter;
import com.velleno.bodhi.community.cn.adapter.NurseOrderDetailsAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HealthDetailsResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.HealthDetailsPresenter;
import com.velleno.bodhi.community.cn.ui.GridDividerItemDecoration;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConsultationDetailsActivity extends ToolsActivity implements HealthDetailsPresenter.HealthDetailsView, NurseOrderDetailsAdapter.OnItemClickListener {

    private HealthDetailsPresenter healthDetailsPresenter;
    private String id;
    private TextView type, content, time;
    private RecyclerView recyclerView;
    private NurseOrderDetailsAdapter nurseOrderDetailsAdapter;
    private List<String> picList = new ArrayList<>();
    private ListView listView;
    private ConsultationDetailsAdapter consultationDetailsAdapter;
    private EditText content_et;
    private TextView send;

    @Override
    public void initVar() {
        healthDetailsPresenter = new HealthDetailsPresenter(this);
        // The id is passed as-is to every details and send request; there is no check here for a
        // missing extra.
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initView() {
        type = findViewById(R.id.type);
        content = findViewById(R.id.content);
        time = findViewById(R.id.time);
        recyclerView = findViewById(R.id.recyclerView);
        listView = findViewById(R.id.listView);
        content_et = findViewById(R.id.content_et);
        send = findViewById(R.id.send);
        consultationDetailsAdapter = new ConsultationDetailsAdapter(this);
        listView.setAdapter(consultationDetailsAdapter);
    }

    @Override
    public void initAttr() {
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        healthDetailsPresenter.getHealthDetails(id, user.data.token);
    }

    @Override
    public void getHealthDetails(HealthDetailsResult result) {
        type.setText(result.data.title);
        content.setText(result.data.content);
        // Appending three zeros to create_at as a string multiplies it by 1000, so a seconds value
        // such as 1600000000 becomes the milliseconds string "1600000000000" before formatting.
        time.setText(stampToDate(result.data.create_at + "000", "yyyy-MM-dd HH:mm"));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // This callback runs again after every sent reply, so the divider is added only on the
        // first call; without the check the dividers would stack up.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new GridDividerItemDecoration(this));
        }
        // Splitting an empty pic string yields a single empty element, [""], which the next check
        // turns into an empty list so no blank picture cell is shown.
        picList = Arrays.asList(result.data.pic.split(","));
        //去除服务器返回的空字符串
        if (picList.size() == 1 && TextUtils.isEmpty(picList.get(0))) {
            picList = new ArrayList<>();
        }
        // A new adapter is built on every refresh from the freshly split list, instead of updating
        // the old adapter's data.
        nurseOrderDetailsAdapter = new NurseOrderDetailsAdapter(this, picList);
        recyclerView.setAdapter(nurseOrderDetailsAdapter);
        nurseOrderDetailsAdapter.notifyDataSetChanged();
        nurseOrderDetailsAdapter.setOnItemClickListener(this);
        consultationDetailsAdapter.setData(result.data.reply);
        consultationDetailsAdapter.notifyDataSetChanged();

        // The send button gets its listener only once details have arrived; each refresh replaces
        // the previous listener, so only one is ever active.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(content_et.getText().toString().trim())) {
                    ToastUtil.showMessage("内容不能为空");
                    return;
                }
                LoginResult user = (LoginResult) SpUtils.getObject(ConsultationDetailsActivity.this, "User");
                healthDetailsPresenter.sendMessage(id, content_et.getText().toString().trim(), user.data.token);
            }
        });
    }

    @Override
    public void initAction() {

    }

    @Override
    public void sendMessage(CurrencyResult result) {
        // The input is cleared before the re-fetch, and the refreshed details then show the new
        // reply.
        content_et.setText("");
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        healthDetailsPresenter.getHealthDetails(id, user.data.token);
    }

    @Override
    public void fail(String string) {
        ToastUtil.showMessage(string);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public int setLayout() {
        return R.layout.activity_consultation_details;
    }

    @Override
    public void onItemClick(View parent, int position) {

    }
}
