package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.HomeListResult;

import java.math.BigDecimal;

/**
 * Goods rows: picture, name, introduction, shop, price and delivery fee. Each element must be a
 * HomeListResult.Data. The host list sets the row click, so the rows take no clicks themselves.
 */
public class HomeListAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public HomeListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_home_list, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.describe = (TextView) view.findViewById(R.id.describe);
            viewHolder.specs = (TextView) view.findViewById(R.id.specs);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.content = (TextView) view.findViewById(R.id.content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        HomeListResult.Data data = (HomeListResult.Data) list.get(position);

        Glide.with(mContext).load("https://media.example/uploads/" + data.pic).into(viewHolder.img);
        viewHolder.name.setText(data.goods_name);
        viewHolder.describe.setText(data.intro);
        viewHolder.specs.setText(data.shop_name);
        // price and express_money are in cents; getPrice turns them into yuan text.
        viewHolder.price.setText("￥" + getPrice(data.price));
        viewHolder.content.setText("运费：￥" + getPrice(data.express_money));
        return view;
    }

    class ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView describe;
        public TextView specs;
        public TextView price;
        public TextView content;
    }

    /**
     * Cents to yuan text: "1990" gives "19.9". Throws on null or non-numeric input.
     */
    public String getPrice(String price) {
        return new BigDecimal(price).divide(new BigDecimal(100)).toString();
    }
}
