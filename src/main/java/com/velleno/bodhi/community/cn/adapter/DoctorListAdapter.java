package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;

/**
 * The doctor workbench's rows. The screen hands in plain placeholder objects, so each row shows
 * only its number.
 */
public class DoctorListAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public DoctorListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_appointment_order, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.title.setText("工作台事项" + (position + 1));
        viewHolder.status.setText("");
        viewHolder.time.setText("");
        viewHolder.delete.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public TextView status;
        public TextView time;
        public TextView delete;
    }
}
