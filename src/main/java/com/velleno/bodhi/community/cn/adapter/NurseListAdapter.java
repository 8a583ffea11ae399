/*
 * Fills one item_home_list row per nursing task and reuses each row's ViewHolder through the view
 * tag. All formatting goes through the host ToolsActivity: setImage for the picture, stampToDate
 * for the three times and getPrice for the pay. The adapter itself only picks fields and adds
 * labels.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.NurseListResult;

/**
 * Open nursing tasks: picture, hospital, service period, posting time and pay. The context must be
 * a ToolsActivity; each element a NurseListResult.Data. The host list sets the row click.
 */
public class NurseListAdapter extends MyAdapter {
    Context mContext;
    /**
     * Overwritten by every getView call, so it only ever refers to the row being bound at that
     * moment.
     */
    ViewHolder viewHolder;

    public NurseListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null parent, so the XML root's layout params are dropped and the
            // list applies its own defaults.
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

        // The list comes from MyAdapter untyped. An element of another type throws
        // ClassCastException here.
        NurseListResult.Data data = (NurseListResult.Data) list.get(position);
        ToolsActivity activity = (ToolsActivity) mContext;

        // The picture name is appended to the upload address; the 5 is passed through to setImage
        // unchanged.
        activity.setImage(viewHolder.img, "https://media.example/uploads/" + data.pic, 5);
        viewHolder.name.setText(data.hospital_name);
        // The times are in seconds; "000" turns them into milliseconds.
        viewHolder.describe.setText("服务时间：" + activity.stampToDate(data.start_at + "000", "MM-dd HH:mm")
                + "-" + activity.stampToDate(data.end_at + "000", "MM-dd HH:mm"));
        // The posting time includes the year, unlike the service period above, which shows only
        // month, day and time.
        viewHolder.specs.setText("发布时间：" + activity.stampToDate(data.create_at + "000", "yyyy-MM-dd HH:mm"));
        // Cleared on every bind so this field never shows text in a nursing row.
        viewHolder.content.setText("");
        // money is in cents; getPrice gives yuan text.
        viewHolder.price.setText("￥" + activity.getPrice(data.money));
        return view;
    }

    /**
     * Caches the six views of one inflated row; it is stored as the row's tag.
     */
    class ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView describe;
        public TextView specs;
        public TextView price;
        public TextView content;
    }
}
