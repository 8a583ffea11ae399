/*
 * Shows the reply thread of a health consultation from HealthDetailsResult.Reply items, giving
 * each row its content, a time and one of two markers, wen or da. When type is "1" da is shown and
 * wen hidden, and any other type does the reverse. Both markers use INVISIBLE, so the content
 * keeps its position either way.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.HealthDetailsResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsultationDetailsAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public ConsultationDetailsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_consultation_details, null);
            viewHolder = new ViewHolder();
            viewHolder.wen = (TextView) convertView.findViewById(R.id.wen);
            viewHolder.da = (TextView) convertView.findViewById(R.id.da);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        HealthDetailsResult.Reply data = (HealthDetailsResult.Reply) list.get(position);

        // create_at holds seconds, and appending "000" makes the millisecond text that getData
        // expects. A non-numeric value throws out of getView.
        viewHolder.time.setText(getData(data.create_at+"000"));
        viewHolder.content.setText(data.content);
        // Both markers are set in each branch, so recycled rows carry over no visibility. A null
        // type throws NullPointerException.
        if (data.type.equals("1")){
            viewHolder.wen.setVisibility(View.INVISIBLE);
            viewHolder.da.setVisibility(View.VISIBLE);
        }else {
            viewHolder.wen.setVisibility(View.VISIBLE);
            viewHolder.da.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView wen;
        public TextView da;
        public TextView content;
        public TextView time;
    }

    /**
     * Parses milliseconds and formats them as yyyy/MM/dd HH:mm in the default time zone, using a
     * new SimpleDateFormat on each call.
     */
    public String getData(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(new Date(Long.parseLong(time)));
    }
}
