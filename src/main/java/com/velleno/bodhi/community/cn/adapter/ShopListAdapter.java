/*
 * Fills an item_home_list row per shop, loading the logo with Glide directly. Amounts are
 * converted with the adapter's own getPrice, so this adapter does not depend on a ToolsActivity
 * context. The price view is always left empty.
 */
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
import com.velleno.bodhi.community.cn.entity.ShopListResult;

import java.math.BigDecimal;

/**
 * Shop rows: logo, name, subtitle, minimum order and delivery fee. Each element must be a
 * ShopListResult.Data. The host list sets the row click, so the rows take no clicks themselves.
 */
public class ShopListAdapter extends MyAdapter {
    Context mContext;
    /**
     * Overwritten by each getView call; it only refers to the row being bound.
     */
    ViewHolder viewHolder;

    public ShopListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null parent, so the list supplies default layout params.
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

        // The untyped list must hold ShopListResult.Data; any other element throws
        // ClassCastException here.
        ShopListResult.Data data = (ShopListResult.Data) list.get(position);

        // The logo is loaded without a transform. The file name is appended to the upload address.
        Glide.with(mContext).load("https://media.example/uploads/" + data.avatar).into(viewHolder.img);
        viewHolder.name.setText(data.shop_name);
        viewHolder.describe.setText(data.sub_name);
        // The amounts are in cents; getPrice turns them into yuan text.
        viewHolder.specs.setText("起送：￥" + getPrice(data.send_line));
        // For example, an express_money of "350" shows as 3.5 after the label.
        viewHolder.content.setText("配送费：￥" + getPrice(data.express_money));
        // Cleared on every bind, because shop rows show no price.
        viewHolder.price.setText("");
        return view;
    }

    /**
     * Caches the six views of one row and is kept as the row's tag.
     */
    class ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView describe;
        public TextView specs;
        public TextView price;
        public TextView content;
    }

    /**
     * Cents to yuan text: "800" gives "8". Throws on null or non-numeric input.
     */
    public String getPrice(String price) {
        // Dividing by 100 always gives an exact result, so divide without a rounding mode never
        // throws ArithmeticException. For example, "5" gives "0.05" and "12.345" gives "0.12345".
        return new BigDecimal(price).divide(new BigDecimal(100)).toString();
    }
}
