/*
 * Lists balance changes from BalanceRecordResult.Data as a description, a signed amount and a
 * time. When inc is "1" the amount gets "+" and the textdd colour, and every other value gets "-"
 * and text0f0. Amounts arrive in hundredths and are converted by getPrice, and the seconds
 * timestamps are formatted by getData.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.BalanceRecordResult;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BalanceRecordAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public BalanceRecordAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_withdrawal_record, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        BalanceRecordResult.Data data = (BalanceRecordResult.Data) list.get(position);
        viewHolder.title.setText(data.desc);
        // The colour is set in both branches, so a recycled row never keeps the colour of its
        // previous item. A null inc throws NullPointerException.
        if (data.inc.equals("1")){
            viewHolder.price.setText("+"+getPrice(data.num));
            viewHolder.price.setTextColor(mContext.getResources().getColor(R.color.textdd));
        } else {
            viewHolder.price.setText("-"+getPrice(data.num));
            viewHolder.price.setTextColor(mContext.getResources().getColor(R.color.text0f0));
        }
        viewHolder.time.setText(getData(data.create_at+"000"));

        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public TextView status;
        public TextView price;
        public TextView time;
    }
    /**
     * Divides exactly with BigDecimal, e.g. "1250" gives "12.5" and "5" gives "0.05". Non-numeric
     * text throws NumberFormatException, which nothing here catches.
     */
    public String getPrice(String price){
        return new BigDecimal(price).divide(new BigDecimal(100)).toString();
    }
    /**
     * Takes milliseconds as text, so callers append "000" to a seconds value. Unlike stampToDate,
     * a bad value throws NumberFormatException straight out of getView.
     */
    public String getData(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(new Date(Long.parseLong(time)));
    }
}
