/*
 * Renders a list of withdrawal records, each row showing a review status, the amount in yuan and
 * the request time. Rows are recycled through a ViewHolder kept in the view's tag, and values come
 * from MyAdapter's list as WithdrawalRecordResult.Data.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.WithdrawalRecordResult;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WithdrawalRecordAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public WithdrawalRecordAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_withdrawal_record, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.status = (TextView) view.findViewById(R.id.status);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        WithdrawalRecordResult.Data data = (WithdrawalRecordResult.Data) list.get(position);

        // status must be non-null; "1", "2" and "3" map to pending review, approved and rejected
        // labels.
        if (data.status.equals("1")) {// 待审核
            viewHolder.status.setText("待审核");
        } else if (data.status.equals("2")) {// 已通过
            viewHolder.status.setText("已通过");
        } else if (data.status.equals("3")) {// 已拒绝
            viewHolder.status.setText("已拒绝");
        }

        // money is in cents, e.g. "5000" shows as "￥50"; create_at is in seconds and gains three
        // zeros to become milliseconds.
        viewHolder.price.setText("￥" + getPrice(data.money));
        viewHolder.time.setText(getData(data.create_at + "000"));

        return view;
    }

    class ViewHolder {
        public TextView title;
        public TextView status;
        public TextView price;
        public TextView time;
    }

    /**
     * Exact BigDecimal division by 100; a non-numeric string throws NumberFormatException.
     */
    public String getPrice(String price) {
        return new BigDecimal(price).divide(new BigDecimal(100)).toString();
    }

    /**
     * Formats a millisecond string as year/month/day hour:minute in the default time zone; a
     * non-numeric value throws NumberFormatException rather than returning a fallback.
     */
    public String getData(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(new Date(Long.parseLong(time)));
    }
}
