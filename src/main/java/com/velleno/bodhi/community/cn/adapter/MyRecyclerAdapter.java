/*
 * Reuses LifeClassAdapter's course cards and only narrows each card to a fixed width for a
 * horizontal row.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.velleno.bodhi.community.cn.entity.VideoListResult;

import java.util.List;

/**
 * The horizontal row of recommended courses: the course cards of LifeClassAdapter, each of a fixed
 * width. The host reads the tapped course from mList.
 */
public class MyRecyclerAdapter extends LifeClassAdapter {

    public MyRecyclerAdapter(Context mContext, List<VideoListResult.Data> mList) {
        super(mContext, mList);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent inflates and binds the card; only the width is changed afterwards.
        MyHolder holder = super.onCreateViewHolder(parent, viewType);
        // In a horizontal row each card takes a fixed width instead of the whole screen.
        holder.itemView.getLayoutParams().width = (int) (150 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        // At a density of 3.0 the width is 150 × 3 + 0.5 = 450.5, cast to 450 pixels. The 0.5
        // rounds to the nearest pixel rather than down.
        return holder;
    }
}
