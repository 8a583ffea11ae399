/*
 * Fills a list of travel products from MyAdapter's list, each row showing image, title, subtitle,
 * address, price and tour group name; tapping a row opens TravelDetailsActivity with the item's
 * t_id. Rows are recycled through a ViewHolder stored as the view's tag, and prices arrive in
 * cents and are shown in yuan via getPrice.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.TravelListResult;
import com.velleno.bodhi.community.cn.travel.TravelDetailsActivity;

import java.math.BigDecimal;

public class TravelListAdapter extends MyAdapter {
    Context mContext;
    /**
     * Holds the holder of whichever row getView handled last; it is reassigned on every call and
     * only read within that call.
     */
    ViewHolder viewHolder;

    public TravelListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated and its views are looked up once; recycled rows fetch the same
        // holder back from the tag.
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

        TravelListResult.Data data = (TravelListResult.Data) list.get(position);

        Glide.with(mContext).load("https://media.example/uploads/" + data.pic).into(viewHolder.img);
        viewHolder.name.setText(data.title);
        viewHolder.describe.setText(data.sub_title);
        viewHolder.specs.setText("地址：" + data.address);
        viewHolder.price.setText("￥" + getPrice(data.price));
        viewHolder.content.setText(data.tourGroupName);

        // A new listener bound to this position is set on every call, so a recycled view never
        // keeps the previous row's position.
        view.setOnClickListener(new OnClickListener(position));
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

    class OnClickListener implements View.OnClickListener {
        int position;

        public OnClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            // The item is looked up again at click time, so it reflects the list's contents at
            // that moment.
            TravelListResult.Data data = (TravelListResult.Data) list.get(position);
            Intent intent = new Intent(mContext, TravelDetailsActivity.class);
            intent.putExtra("id", data.t_id);
            mContext.startActivity(intent);
        }
    }

    /**
     * Turns a cent string into yuan by exact BigDecimal division, e.g. "12345" gives "123.45" and
     * "2500" gives "25"; a non-numeric string throws NumberFormatException.
     */
    public String getPrice(String price) {
        return new BigDecimal(price).divide(new BigDecimal(100)).toString();
    }
}
