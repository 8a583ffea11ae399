/*
 * Shows one goods order. Its line items come from the "data" intent extra and fill the list at
 * once, and the rest of the order is requested from GoodsOrderDetailsPresenter by the "id" extra.
 * getGoodsDetails turns the returned status and payment codes into Chinese labels and fills the
 * header views. initAttr needs the "data" extra and the views found in initView.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.GoodsOrderDetailsAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.GoodsOrderDetailsResult;
import com.velleno.bodhi.community.cn.entity.GoodsOrderResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.GoodsOrderDetailsPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GoodsOrderDetailsActivity extends ToolsActivity implements GoodsOrderDetailsPresenter.GoodsOrderDetailsView {


    GoodsOrderDetailsPresenter goodsOrderDetailsPresenter;
    ListView listView;
    TextView status,button,totalPrice,receiving,address,order_id,order_time,order_type;
    /**
     * The order passed in by the caller; only its goods list is used, for the rows shown before
     * the request returns.
     */
    GoodsOrderResult.Data goodsData;
    GoodsOrderDetailsAdapter goodsOrderDetailsAdapter;
    /**
     * Order id sent with the details request.
     */
    String id;

    @Override
    public int setLayout() {
        return R.layout.activity_goods_order_details;
    }

    @Override
    public void initVar() {

        goodsOrderDetailsPresenter = new GoodsOrderDetailsPresenter(this);
        goodsData = (GoodsOrderResult.Data)getIntent().getSerializableExtra("data");
        id = getIntent().getStringExtra("id");

    }

    @Override
    public void initView() {
        listView = findViewById(R.id.listView);
        status = findViewById(R.id.status);
        button = findViewById(R.id.button);
        totalPrice = findViewById(R.id.totalPrice);
        receiving = findViewById(R.id.receiving);
        address = findViewById(R.id.address);
        order_id = findViewById(R.id.order_id);
        order_time = findViewById(R.id.order_time);
        order_type = findViewById(R.id.order_type);
    }

    @Override
    public void initAttr() {

        goodsOrderDetailsAdapter = new GoodsOrderDetailsAdapter(this);
        listView.setAdapter(goodsOrderDetailsAdapter);
        // The item rows are shown at once from the intent data, without waiting for the details
        // request.
        goodsOrderDetailsAdapter.setData(goodsData.goods);
        goodsOrderDetailsAdapter.notifyDataSetChanged();

        LoginResult result = (LoginResult) SpUtils.getObject(this,"User");
        // With no stored user no request is sent, and the header views keep their layout contents.
        if(result != null){
            goodsOrderDetailsPresenter.getGoodsDetails(id,result.data.token);
        }

    }

    @Override
    public void initAction() {

    }

    /**
     * 请求回调---订单详情
     * @param goodsOrderDetailsResult
     */
    @Override
    public void getGoodsDetails(GoodsOrderDetailsResult goodsOrderDetailsResult) {
        // after_status "1" lets the order status pick the label, and after_status "2" to "5"
        // override it with after-sale labels. A code not listed leaves the status text unchanged.
        if(goodsOrderDetailsResult.data.after_status.equals("1")){
            if(goodsOrderDetailsResult.data.status.equals("1")){
                status.setText("订单状态：待付款");
            }else if(goodsOrderDetailsResult.data.status.equals("2")){
                status.setText("订单状态：待发货");
            }else if(goodsOrderDetailsResult.data.status.equals("3")){
                status.setText("订单状态：待送达");
            }else if(goodsOrderDetailsResult.data.status.equals("4")){
                status.setText("订单状态：待评价");
            }else if(goodsOrderDetailsResult.data.status.equals("5")){
                status.setText("订单状态：已完成");
            }else if(goodsOrderDetailsResult.data.status.equals("7")){
                status.setText("订单状态：已取消");
            }
        }else if(goodsOrderDetailsResult.data.after_status.equals("2")){
            status.setText("订单状态：售后中");
        }else if(goodsOrderDetailsResult.data.after_status.equals("3")){
            status.setText("订单状态：已退款");
        }else if(goodsOrderDetailsResult.data.after_status.equals("4")){
            status.setText("订单状态：拒绝退款");
        }else if(goodsOrderDetailsResult.data.after_status.equals("5")){
            status.setText("订单状态：已取消");
        }

        totalPrice.setText("实收款 ￥"+getPrice(goodsOrderDetailsResult.data.real_money));
        receiving.setText(goodsOrderDetailsResult.data.name+"  "+goodsOrderDetailsResult.data.phone);
        address.setText(goodsOrderDetailsResult.data.address);
        order_id.setText(goodsOrderDetailsResult.data.order_no);
        // Appending "000" to create_at multiplies it by 1000, turning seconds into the
        // milliseconds getData1 needs. For example, "1" becomes "1000".
        order_time.setText(getData1(goodsOrderDetailsResult.data.create_at+"000"));

        // Payment codes "1" to "5" map to payment names; any other code leaves order_type
        // unchanged.
        if(goodsOrderDetailsResult.data.pay_method.equals("1")){
            order_type.setText("微信支付");
        }else if(goodsOrderDetailsResult.data.pay_method.equals("2")){
            order_type.setText("支付宝支付");
        }else if(goodsOrderDetailsResult.data.pay_method.equals("3")){
            order_type.setText("apple支付");
        }else if(goodsOrderDetailsResult.data.pay_method.equals("4")){
            order_type.setText("线下支付");
        }else if(goodsOrderDetailsResult.data.pay_method.equals("5")){
            order_type.setText("余额支付");
        }

    }

    @Override
    public void fail(String msg) {
        // Failures only show the message; the view keeps whatever it already shows.
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(this, LoginActivity.class));

    }

    /**
     * Parses a milliseconds string and formats it as "yyyy-MM-dd HH:mm" in the device's default
     * time zone. Long.valueOf throws NumberFormatException if the text is not a number.
     */
    public String getData1(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdr.format(new Date(Long.valueOf(time)));
    }
}
