/*
 * Shows one full-width picture per row. Before the picture loads, each row's height is set from
 * the picture's stated width and height, scaled to the screen width. When those values are missing
 * or unusable, the row falls back to WRAP_CONTENT.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.TravelDetailsResult;

/**
 * The detail pictures of a trip, one per row across the full width. Each element must be a
 * TravelDetailsResult.PicDetail; its width and height give the row's height before the picture
 * loads.
 */
public class TravelDetailsAdapter extends MyAdapter {
    Context mContext;
    /**
     * Overwritten by each getView call; it only refers to the row being bound.
     */
    ViewHolder viewHolder;

    public TravelDetailsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated against the parent without attaching, so the XML root keeps its layout
            // params.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_big_pic, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The untyped list must hold TravelDetailsResult.PicDetail; any other element throws
        // ClassCastException here.
        TravelDetailsResult.PicDetail data = (TravelDetailsResult.PicDetail) list.get(position);

        // e.g. a 750x500 picture on a 1080 pixel wide screen gets a 720 pixel high row. Without
        // usable sizes the row wraps the loaded picture.
        ViewGroup.LayoutParams params = viewHolder.img.getLayoutParams();
        // Reset first, so a reused row whose new sizes fail to parse does not keep the previous
        // picture's height.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        try {
            float width = Float.parseFloat(data.width);
            float height = Float.parseFloat(data.height);
            // A zero or negative width is skipped, which avoids dividing by zero.
            if (width > 0) {
                // Scales by the screen width, not the list's width, so the result fits only a list
                // as wide as the screen.
                params.height = (int) (mContext.getResources().getDisplayMetrics().widthPixels * height / width);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting the params back makes the view lay out again with the new height.
        viewHolder.img.setLayoutParams(params);
        Glide.with(mContext).load("https://media.example/uploads/" + data.pic).into(viewHolder.img);
        return view;
    }

    class ViewHolder {
        public ImageView img;
    }
}
