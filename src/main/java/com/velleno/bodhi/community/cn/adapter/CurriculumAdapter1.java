/*
 * Binds CollectResult.Data items into course rows, loading the picture through the hosting
 * LifeClassActivity from a base path plus pic and setting the title. Delete and row taps go to the
 * CartClickListener given at construction. Delete passes the position and the item's c_id, and a
 * row tap passes only the position. Each bind applies the current swipe flag and then closes the
 * swipe menu, so reused rows start shut.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.CollectResult;
import com.velleno.bodhi.community.cn.life.LifeClassActivity;

/**
 * Adapter for collected courses. Rows can be swiped to reveal delete only after setSwipeEnable(true).
 */
public class CurriculumAdapter1 extends MyAdapter {
    /**
     * Cast to LifeClassActivity on every bind, so any other context throws ClassCastException.
     */
    Context mContext;
    ViewHolder viewHolder;

    /**
     * onClickDelete gets the tapped view, the row index and the item's c_id, and onClickListener
     * gets only the view and the index.
     */
    public interface CartClickListener {


        void onClickDelete(View view, int position, String c_id);

        void onClickListener(View view, int position);

    }
    CartClickListener cartClickListener;
    public CurriculumAdapter1(Context mContext, CartClickListener cartClickListener) {
        this.mContext = mContext;
        this.cartClickListener = cartClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_curriculun, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size);
            viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
            viewHolder.mViewCache = convertView.findViewById(R.id.mViewCache);
            viewHolder.rl = convertView.findViewById(R.id.rl);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // Used directly by the delete listener below, so the c_id it sends is the one from the
        // item bound at that time, not one read from list when the tap happens.
        CollectResult.Data result = (CollectResult.Data) list.get(position);
        ((LifeClassActivity) mContext).setImage(viewHolder.img, "https://media.example/uploads/" + result.pic,5);
        viewHolder.title.setText(result.title);
        // A fresh listener wrapped in ClickProxy is set on each bind, replacing the one from the
        // row's previous item.
        viewHolder.delete.setOnClickListener(new ClickProxy(new View.OnClickListener() {

            int pos = position;

            @Override
            public void onClick(View v) {
                cartClickListener.onClickDelete(v,pos,result.c_id);
            }
        }));
        // Row taps are taken on rl, the content area inside the swipe layout, not on convertView
        // itself.
        viewHolder.rl.setOnClickListener(new View.OnClickListener() {
            int pos = position;

            @Override
            public void onClick(View v) {
                cartClickListener.onClickListener(v,pos);
            }
        });
        // Swiping is enabled per bind from swipeEnable. setSwipeEnable does not refresh the list, so it
        // reaches a row only when that row is bound again.
        viewHolder.mViewCache.setSwipeEnable(swipeEnable);
            // Runs after the swipe flag is applied, so a row that was left open for another item
            // is closed.
            viewHolder.mViewCache.smoothClose();

        return convertView;
    }
    /**
     * Defaults to false, so swiping stays off until setSwipeEnable(true).
     */
    boolean swipeEnable;
    public void setSwipeEnable(boolean b){
        swipeEnable = b;
    }

    class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView status;
        public TextView size;
        public TextView delete;
        public SwipeMenuLayout mViewCache;
        public RelativeLayout rl;
    }
}
