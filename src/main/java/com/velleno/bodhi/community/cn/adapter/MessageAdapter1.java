package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.HomeNoticeResult;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Notice rows: title and date. Each element must be a HomeNoticeResult.Data; the host sets the
 * row click.
 */
public class MessageAdapter1 extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public MessageAdapter1(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.station_message_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_message_info = (TextView) convertView.findViewById(R.id.tv_message_info);
            viewHolder.tv_timer = (TextView) convertView.findViewById(R.id.tv_timer);
            viewHolder.img_red = (ImageView) convertView.findViewById(R.id.img_red);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        HomeNoticeResult.Data data = (HomeNoticeResult.Data) list.get(position);
        viewHolder.tv_message_info.setText(data.title);
        // create_at is in seconds. Appending "000" gives the milliseconds that getData expects.
        viewHolder.tv_timer.setText(getData(data.create_at + "000"));
        // Notices have no read state.
        viewHolder.img_red.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        public TextView tv_message_info;
        public TextView tv_timer;
        public ImageView img_red;
    }

    /**
     * Formats milliseconds as yyyy-MM-dd in the default time zone; a non-numeric value gives "".
     */
    public String getData(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
        } catch (Exception e) {
            return "";
        }
    }
}
