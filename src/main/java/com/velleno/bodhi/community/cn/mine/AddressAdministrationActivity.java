/*
 * Shows the user's saved addresses in a list and loads them from the server through
 * AddressAdministrationPresenter, which answers through the view callbacks implemented here.
 * ToolsActivity's hooks supply the layout, create the presenter, bind the list and add button, and
 * start the first load. The list is fetched again with the stored login token on every resume and
 * after a delete; a missing login opens LoginActivity.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.AddressAdministrationAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.bean.AddressInfo;
import com.velleno.bodhi.community.cn.entity.AddressListResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.AddressAdministrationPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.List;

/**
 * 功能描述：地址管理
 */
public class AddressAdministrationActivity extends ToolsActivity implements AddressAdministrationPresenter.AddressAdministrationView {

    private ListView listView;
    private List<AddressInfo> list;
    TextView btn_add_address;
    private AddressAdministrationAdapter addressAdministrationAdapter;
    public AddressAdministrationPresenter addressAdministrationPresenter;

    @Override
    public int setLayout() {
        return R.layout.activity_address_administration;
    }

    @Override
    public void initVar() {
        // Created with this activity as its view, so results come back through the callbacks
        // below.
        addressAdministrationPresenter = new AddressAdministrationPresenter(this);
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.listView);
        btn_add_address = findViewById(R.id.btn_add_address);
        // Rows are supplied later by getAddressList through setData.
        addressAdministrationAdapter = new AddressAdministrationAdapter(this);
        listView.setAdapter(addressAdministrationAdapter);
    }

    @Override
    public void initAttr() {
        // Without a stored login object no request is made and login opens instead.
        LoginResult object = (LoginResult) SpUtils.getObject(this, "User");
        if (object != null) {
            addressAdministrationPresenter.getAddressList(object.data.token);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void initAction() {
        btn_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is expected back; the list is refetched in onResume when this screen
                // returns.
                Intent intent = new Intent(AddressAdministrationActivity.this, AddAddressActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void getAddressList(AddressListResult addressListResult) {
        // Replaces the adapter's rows with the reply's data list and redraws.
        addressAdministrationAdapter.setData(addressListResult.data);
        addressAdministrationAdapter.notifyDataSetChanged();
    }

    @Override
    public void setDefault(CurrencyResult currencyResult) {

    }

    @Override
    public void delete(CurrencyResult currencyResult) {
        // After a delete the whole list is fetched again rather than removing the row locally.
        LoginResult object = (LoginResult) SpUtils.getObject(this, "User");
        if (object != null) {
            addressAdministrationPresenter.getAddressList(object.data.token);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void fail(String tip) {
        ToastUtil.showMessage(tip);
    }

    @Override
    public void reLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, such as a return from AddAddressActivity; unlike initAttr it
        // does nothing when no login is stored.
        LoginResult object = (LoginResult) SpUtils.getObject(this, "User");
        if (object != null) {
            addressAdministrationPresenter.getAddressList(object.data.token);
        }
    }
}
