/*
 * Shows one travel order and, while it is unpaid, offers a button that opens payment. initVar
 * reads the order id and creates the presenter, and initView then uses both, so initVar must run
 * first. initView asks the presenter for the details using the saved user's token, or opens login
 * when no user is stored. The presenter answers through getOrderDetails, fail or reLogin.
 * getOrderDetails fills the header fields and hands the order's member list to the list adapter.
 */
package com.velleno.bodhi.community.cn.travel;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.TravelOrderDetailsAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.TravelOrderDetailsResult;
import com.velleno.bodhi.community.cn.home.PayActivity;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.TravelOrderDetailsView;
import com.velleno.bodhi.community.cn.presenter.impl.TravelOrderDetailsPresenter;
import com.velleno.bodhi.community.cn.ui.MyListView;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the presenter's view, so its three callback methods are the only way fetched data or
 * errors reach the screen.
 */
public class TravelOrderDetailsActivity extends ToolsActivity implements TravelOrderDetailsView {
  MyListView listView;
  TextView status;
  TextView title;
  TextView price;
  TextView add_time;
  TextView order_information;
  TextView create_time;
  TextView totalPrice;
  TextView button;
  ImageView img;
  TravelOrderDetailsAdapter travelOrderDetailsAdapter;
  TravelOrderDetailsPresenter travelOrderDetailsPresenter;
  @Override
  public int setLayout() {
    return R.layout.activity_travel_order_details;
  }

  /**
   * Order id from the launching intent; it is used both to fetch the details and as the "Order"
   * extra passed to PayActivity.
   */
  String id;
  @Override
  public void initVar() {
    id=getIntent().getStringExtra("id");
    travelOrderDetailsPresenter = new TravelOrderDetailsPresenter(this);
  }

  @Override
  public void initView() {
    listView = (MyListView) findViewById(R.id.listView);
    status = (TextView) findViewById(R.id.status);
    title = (TextView) findViewById(R.id.title);
    price = (TextView) findViewById(R.id.price);
    add_time = (TextView) findViewById(R.id.add_time);
    order_information = (TextView) findViewById(R.id.order_information);
    create_time = (TextView) findViewById(R.id.create_time);
    totalPrice = (TextView) findViewById(R.id.totalPrice);
    button = (TextView) findViewById(R.id.button);
    img = (ImageView) findViewById(R.id.img);
    travelOrderDetailsAdapter = new TravelOrderDetailsAdapter(this);
    listView.setAdapter(travelOrderDetailsAdapter);

    // A missing stored user means no request is made at all; the screen stays empty while login
    // opens on top of it.
    LoginResult userData = (LoginResult) SpUtils.getObject(this, "User");
    if (userData != null) {
      travelOrderDetailsPresenter.getOrderDetails(userData.data.token,id);
    } else {
      startActivity(new Intent(this, LoginActivity.class));
    }
  }

  @Override
  public void initAttr() {

  }

  @Override
  public void initAction() {

  }

  @Override
  public void getOrderDetails(TravelOrderDetailsResult travelOrderDetailsResult) {
    // Status arrives as a string code and must be non-null. Only "1" shows the pay button, and
    // every other branch hides it again, so a later result can never leave a stale button.
    if (travelOrderDetailsResult.data.order.status.equals("1")){
      status.setText("订单状态：待付款");
      button.setVisibility(View.VISIBLE);
      // The listener captures this callback's result, so a click always pays with the amount and
      // time from the latest fetched order.
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(TravelOrderDetailsActivity.this, PayActivity.class);
          intent.putExtra("Order", id);
          intent.putExtra("Type", "9");
          // Appending "000" turns a seconds value into milliseconds; for example, "12" becomes
          // "12000".
          intent.putExtra("Time", travelOrderDetailsResult.data.order.create_at + "000");
          intent.putExtra("Money", getPrice(travelOrderDetailsResult.data.order.total_price));
          startActivity(intent);
        }
      });
    }else if (travelOrderDetailsResult.data.order.status.equals("2")){
      status.setText("订单状态：待使用");
      button.setVisibility(View.GONE);
    }else if (travelOrderDetailsResult.data.order.status.equals("3")){
      status.setText("订单状态：已完成");
      button.setVisibility(View.GONE);
    }else if (travelOrderDetailsResult.data.order.status.equals("4")){
      status.setText("订单状态：已取消");
      button.setVisibility(View.GONE);
    }
    else{
      status.setText("订单状态：未知");
      button.setVisibility(View.GONE);
    }

    title.setText(travelOrderDetailsResult.data.order.title);
    price.setText("￥" + getPrice(travelOrderDetailsResult.data.order.price));
    // Start and end are both shown date-only, joined by a dash, after the same
    // seconds-to-milliseconds step.
    add_time.setText("参团时间："+stampToDate(travelOrderDetailsResult.data.order.start_at + "000", "yyyy/MM/dd")+"-"+stampToDate(travelOrderDetailsResult.data.order.end_at + "000", "yyyy/MM/dd"));
    order_information.setText("订单编号：" + travelOrderDetailsResult.data.order.order_no);
    create_time.setText("创建时间：" + getData(travelOrderDetailsResult.data.order.create_at + "000"));
    totalPrice.setText("￥" + getPrice(travelOrderDetailsResult.data.order.total_price));
    setImage(img, "https://app-server.example/uploads/" + travelOrderDetailsResult.data.order.pic, 0);

    // The member rows come from the same response, and notifyDataSetChanged makes the list redraw
    // them.
    travelOrderDetailsAdapter.setData(travelOrderDetailsResult.data.member);
    travelOrderDetailsAdapter.notifyDataSetChanged();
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
   * Takes a millisecond timestamp as a string and formats it in the device's default time zone.
   * Long.parseLong throws NumberFormatException on anything that is not a plain integer.
   */
  public String getData(String data) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    return simpleDateFormat.format(new Date(Long.parseLong(data)));
  }

}
