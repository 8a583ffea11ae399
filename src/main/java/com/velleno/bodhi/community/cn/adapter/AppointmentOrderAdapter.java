/*
 * Lists appointment records from AppointmentOrderResult.Data, each with a hospital-office-doctor
 * title, a formatted time and a status label. The delete button is shown for every status except
 * "2". The delete button and the whole row both report to the MyOnClick given at construction,
 * passing the position and the record's ur_id. stampToDate turns the seconds timestamp into
 * display text.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.AppointmentOrderResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppointmentOrderAdapter extends MyAdapter{
    Context mContext;
    ViewHolder viewHolder;
    /**
     * Called on every tap without a null check, so it must not be null.
     */
    MyOnClick myOnClick;

    /**
     * onClick receives delete-button taps, and onItemClick receives taps anywhere else on the row.
     */
    public interface MyOnClick{//自定义点击事件
        void onClick(int position,String id);
        void onItemClick(int position,String id);
    }

    public AppointmentOrderAdapter(Context mContext, MyOnClick myOnClick) {
        this.mContext = mContext;
        this.myOnClick = myOnClick;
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
        AppointmentOrderResult.Data data = (AppointmentOrderResult.Data) list.get(position);
        viewHolder.title.setText(data.hospital_name + "-" + data.office_name + "-" + data.doctor_name);
        // reg_at holds seconds, and appending "000" turns it into milliseconds as text, e.g.
        // "1600000000" becomes "1600000000000". The result is formatted in the device's default
        // time zone.
        viewHolder.time.setText(stampToDate(data.reg_at + "000","yyyy-MM-dd HH:mm"));
        // Reset on every bind, because a recycled row may have been hidden by an earlier status
        // "2" item.
        viewHolder.delete.setVisibility(View.VISIBLE);
        // The codes map to applying (1), waiting to be used (2), completed (3) and registration
        // failed (4), and anything else reads unknown. A null status throws NullPointerException
        // before any branch is taken.
        if(data.status.equals("1")){
            viewHolder.status.setText("申请中");
        }else if (data.status.equals("2")){
            viewHolder.status.setText("待使用");
            viewHolder.delete.setVisibility(View.INVISIBLE);
        }else if (data.status.equals("3")){
            viewHolder.status.setText("已完成");
        }else if (data.status.equals("4")){
            viewHolder.status.setText("挂号失败");
        }else {
            viewHolder.status.setText("未知");
        }

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            int pos = position;
            @Override
            public void onClick(View v) {
                AppointmentOrderResult.Data data = (AppointmentOrderResult.Data) list.get(pos);
                myOnClick.onClick(position,data.ur_id);

            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            int pos = position;
            @Override
            public void onClick(View v) {
                AppointmentOrderResult.Data data = (AppointmentOrderResult.Data) list.get(pos);
                myOnClick.onItemClick(position,data.ur_id);

            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public TextView status;
        public TextView time;
        public TextView delete;
    }
    /**
     * Reads timestamp as milliseconds and formats it with the given pattern. Any failure, such as
     * non-numeric or null text or a bad pattern, is caught, its stack trace is printed, and "" is
     * returned.
     */
    public static String stampToDate(String timestamp,String format) {
        String res = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            long lt = new Long(timestamp);
            Date date = new Date(lt);
            res = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
