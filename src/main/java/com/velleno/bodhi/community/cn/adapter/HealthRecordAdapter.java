package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.HealthRecordResult;
import com.velleno.bodhi.community.cn.mine.HealthPicDetailsActivity;
import com.velleno.bodhi.community.cn.mine.HealthRecordActivity;

import java.util.ArrayList;

/**
 * The user's health records: category, time and a delete button. The context must be a
 * HealthRecordActivity, which confirms and sends the delete. A tap on the row opens its pictures.
 */
public class HealthRecordAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public HealthRecordAdapter(Context mContext) {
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
        HealthRecordResult.Data data = (HealthRecordResult.Data) list.get(position);
        viewHolder.title.setText(data.type);
        viewHolder.status.setText("");
        // create_at is in seconds; "000" turns it into milliseconds.
        viewHolder.time.setText(((ToolsActivity) mContext).stampToDate(data.create_at + "000", "yyyy-MM-dd HH:mm"));
        viewHolder.delete.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            int pos = position;

            @Override
            public void onClick(View v) {
                HealthRecordResult.Data data = (HealthRecordResult.Data) list.get(pos);
                ((HealthRecordActivity) mContext).setDelete(data.uh_id);
            }
        }));
        convertView.setOnClickListener(new View.OnClickListener() {
            int pos = position;

            @Override
            public void onClick(View v) {
                HealthRecordResult.Data data = (HealthRecordResult.Data) list.get(pos);
                Intent intent = new Intent(mContext, HealthPicDetailsActivity.class);
                intent.putStringArrayListExtra("list", getPics(data.pics));
                intent.putExtra("title", data.type);
                intent.putExtra("details", data.remark);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * The comma-separated picture names as full URLs; empty names are left out, so "" gives none.
     */
    public static ArrayList<String> getPics(String pics) {
        ArrayList<String> urls = new ArrayList<>();
        if (pics != null) {
            for (String pic : pics.split(",")) {
                if (!TextUtils.isEmpty(pic)) {
                    urls.add("https://media.example/uploads/" + pic);
                }
            }
        }
        return urls;
    }

    class ViewHolder {
        public TextView title;
        public TextView status;
        public TextView time;
        public TextView delete;
    }
}
