package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;

/**
 * The pictures of a health consultation; each element of list is a full picture URL.
 */
public class HealthDetailsAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public HealthDetailsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_up_dynamic, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            view.findViewById(R.id.delete).setVisibility(View.GONE);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Glide.with(mContext).load((String) list.get(position)).into(viewHolder.img);
        return view;
    }

    class ViewHolder {
        public ImageView img;
    }
}
