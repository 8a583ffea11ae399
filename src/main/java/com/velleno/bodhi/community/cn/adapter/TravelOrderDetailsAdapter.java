/*
 * Fills an item_order_member row per traveller with a label before each of name, phone and ID card
 * number. Each row's ViewHolder is reused through the view tag.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.TravelOrderDetailsResult;

/**
 * The travellers of a tour order: name, mobile number and ID card number. Each element must be a
 * TravelOrderDetailsResult.Member.
 */
public class TravelOrderDetailsAdapter extends MyAdapter {
    Context mContext;
    /**
     * Overwritten by each getView call; it only refers to the row being bound.
     */
    ViewHolder viewHolder;

    public TravelOrderDetailsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the list supplies default layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_member, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.id_card = (TextView) convertView.findViewById(R.id.id_card);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // The untyped list must hold TravelOrderDetailsResult.Member; any other element throws
        // ClassCastException here.
        TravelOrderDetailsResult.Member data = (TravelOrderDetailsResult.Member) list.get(position);
        // String concatenation turns a null field into the text "null" after its label.
        viewHolder.name.setText("姓名：" + data.name);
        viewHolder.phone.setText("手机号：" + data.phone);
        viewHolder.id_card.setText("身份证：" + data.id_card);
        return convertView;
    }

    /**
     * Caches one row's three text views and is stored as the row's tag.
     */
    class ViewHolder {
        public TextView name;
        public TextView phone;
        public TextView id_card;
    }
}
