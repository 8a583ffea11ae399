/*
 * Fills an item_appointment_order row per report, with the delete view hidden and the status left
 * empty. Each bind attaches a click listener that keeps the bound position. On tap it sends the
 * report's pictures, title and remark to HealthPicDetailsActivity, using
 * HealthRecordAdapter.getPics to build the picture list.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.ReportResult;
import com.velleno.bodhi.community.cn.mine.HealthPicDetailsActivity;

/**
 * The user's check-up reports: title and time. The context must be a ToolsActivity; each element a
 * ReportResult.Data. A tap opens the report's pictures and remark.
 */
public class TijianAdapter extends MyAdapter {
    Context mContext;
    /**
     * Overwritten by each getView call; it only refers to the row being bound.
     */
    ViewHolder viewHolder;

    public TijianAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the list supplies default layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_appointment_order, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            // Hidden once per inflated row. Nothing here shows it again, so reused rows stay
            // without it.
            convertView.findViewById(R.id.delete).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // The untyped list must hold ReportResult.Data; any other element throws
        // ClassCastException here.
        ReportResult.Data data = (ReportResult.Data) list.get(position);
        viewHolder.title.setText(data.title);
        // Cleared on every bind, so reports never show a status.
        viewHolder.status.setText("");
        // create_at is in seconds; "000" turns it into milliseconds.
        viewHolder.time.setText(((ToolsActivity) mContext).stampToDate(data.create_at + "000", "yyyy-MM-dd HH:mm"));
        // A new listener on every bind replaces the previous one, so a reused row opens the report
        // it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            int pos = position;

            @Override
            public void onClick(View v) {
                ReportResult.Data data = (ReportResult.Data) list.get(pos);
                Intent intent = new Intent(mContext, HealthPicDetailsActivity.class);
                // putStringArrayListExtra takes an ArrayList of String, which is what getPics
                // returns from the report's pics field.
                intent.putStringArrayListExtra("list", HealthRecordAdapter.getPics(data.pics));
                // The keys "list", "title" and "details" must match those read by
                // HealthPicDetailsActivity.
                intent.putExtra("title", data.title);
                intent.putExtra("details", data.remark);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public TextView status;
        public TextView time;
    }
}
