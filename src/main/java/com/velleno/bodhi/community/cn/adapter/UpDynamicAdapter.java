/*
 * Feeds a grid of picked images for composing a post, plus a trailing add tile, with at most nine
 * cells. MyAdapter's list holds image paths or URLs as Strings, and any cell index past the list
 * becomes the add tile. Taps go back through MyClick: the add tile, an existing image and its
 * delete badge each call a different method with the cell position.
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

public class UpDynamicAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;
    MyClick myClick;

    public UpDynamicAdapter(Context mContext, MyClick myClick) {
        this.mContext = mContext;
        this.myClick = myClick;
    }

    /**
     * Shows one extra cell for the add tile until nine images exist: 3 images give 4 cells with
     * the add tile at index 3, while 9 or more images give exactly 9 cells and no add tile.
     */
    public int getCount() {
        if (list.size() >= 9) {
            return 9;
        } else {
            return list.size() + 1;
        }
    }

    public View getView(int position, View view, ViewGroup parent) {
        // Each call inflates a new cell and ignores the recycled view, so no state from an earlier
        // cell carries over.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_up_dynamic, null);
        viewHolder = new ViewHolder();
        viewHolder.img = (ImageView) view.findViewById(R.id.img);
        viewHolder.delete = (ImageView) view.findViewById(R.id.delete);
        view.setTag(viewHolder);

        // An index at or past the list size is the add tile, which shows a placeholder, hides the
        // delete badge and reports taps through onClick.
        if (position >= list.size()) {
            viewHolder.img.setImageResource(R.mipmap.add_pic);
            viewHolder.delete.setVisibility(View.GONE);
            System.out.println("111111111:" + position);
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                int pos = position;

                @Override
                public void onClick(View view) {
                    myClick.onClick(pos);
                }
            });
        } else {
            System.out.println("22222222:" + position);
            viewHolder.delete.setVisibility(View.VISIBLE);
            // An existing image loads the String at this index, and reports taps through
            // onClickListener and deletes through onDelete with the same index.
            Glide.with(mContext).load((String) list.get(position)).into(viewHolder.img);
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                int pos = position;

                @Override
                public void onClick(View view) {
                    myClick.onClickListener(pos);
                }
            });
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                int pos = position;

                @Override
                public void onClick(View view) {
                    myClick.onDelete(pos);
                }
            });
        }
        return view;
    }

    class ViewHolder {
        public ImageView img;
        public ImageView delete;
    }

    public interface MyClick {
        void onClick(int position);

        void onClickListener(int position);

        void onDelete(int position);
    }
}
