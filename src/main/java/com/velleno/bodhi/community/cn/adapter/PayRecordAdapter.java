/*
 * Fills an item_withdrawal_record row per payment and reuses the row's ViewHolder through its tag.
 * The host ToolsActivity formats the amount with getPrice and the time with stampToDate; status is
 * always left empty.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.PayRecordResult;

/**
 * Payment records: what was paid for, the amount and the time. The context must be a
 * ToolsActivity; each element a PayRecordResult.Data.
 */
public class PayRecordAdapter extends MyAdapter {
    Context mContext;
    /**
     * Overwritten on every getView call, so it only refers to the row being bound.
     */
    ViewHolder viewHolder;

    public PayRecordAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the list supplies the row's layout params instead of
            // the XML root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_withdrawal_record, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // The untyped list must hold PayRecordResult.Data; any other element throws
        // ClassCastException here.
        PayRecordResult.Data data = (PayRecordResult.Data) list.get(position);
        ToolsActivity activity = (ToolsActivity) mContext;
        viewHolder.title.setText(data.desc);
        // Cleared on every bind, so a reused row never shows a status.
        viewHolder.status.setText("");
        // pay_money is in cents; getPrice gives yuan text.
        viewHolder.price.setText("￥" + activity.getPrice(data.pay_money));
        // create_at is in seconds; "000" turns it into milliseconds.
        viewHolder.time.setText(activity.stampToDate(data.create_at + "000", "yyyy/MM/dd HH:mm"));
        return convertView;
    }

    /**
     * Caches one row's four views. The status view is kept even though this adapter only ever
     * empties it.
     */
    class ViewHolder {
        public TextView title;
        public TextView status;
        public TextView price;
        public TextView time;
    }
}
