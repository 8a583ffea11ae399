/*
 * Backs a grid of picture cells with one extra add tile at the end. Cell images load through Glide
 * from each path, and a reused cell is cleared before it shows the add icon.
 */
package com.velleno.bodhi.community.cn.uploadpic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;

import java.util.List;

/**
 * The pictures chosen for upload, given as file paths, followed by an add tile while there are
 * fewer than MAX. The caller's list is shown as it changes; call notifyDataSetChanged after
 * changing it. The host grid sets the cell click.
 */
public class GridViewAdapter extends BaseAdapter {
    /**
     * The add tile disappears once this many pictures are in the list.
     */
    public static final int MAX = 5;
    private Context mContext;
    private List<String> mList;

    public GridViewAdapter(Context mContext, List<String> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * 3 pictures give 4 cells (the last is the add tile); 5 pictures give 5 cells.
     */
    @Override
    public int getCount() {
        return mList.size() < MAX ? mList.size() + 1 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // The add tile has no item and returns null, which lets a click handler tell it from a
        // picture.
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when a picture before them is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_up_dynamic, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            // The layout's delete button is hidden in every cell of this grid.
            convertView.findViewById(R.id.delete).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position < mList.size()) {
            // Glide loads the path asynchronously into the reused ImageView, replacing any earlier
            // request for it.
            Glide.with(mContext).load(mList.get(position)).into(viewHolder.img);
        } else {
            // A reused cell may still have a load pending for a picture; clearing it first stops
            // that load from overwriting the add icon.
            Glide.with(mContext).clear(viewHolder.img);
            viewHolder.img.setImageResource(R.mipmap.add_pic);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView img;
    }
}
