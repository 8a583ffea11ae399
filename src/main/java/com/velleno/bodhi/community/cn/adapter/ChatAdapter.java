/*
 * Inflates item_chat rows, which hold two message sides, each with a layout, an image and a text
 * view, and caches those views in a ViewHolder tag. For each row it asks the hosting ChatActivity
 * to load one fixed image into img_y with the argument 50. No list item is read here, so the row
 * count alone comes from the inherited list.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.love.ChatActivity;

public class ChatAdapter extends MyAdapter {
    /**
     * Cast to ChatActivity on every bind, so the adapter must be created with that activity.
     */
    Context mContext;
    ViewHolder viewHolder;

    public ChatAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat, null);
            viewHolder = new ViewHolder();
            viewHolder.chat_y = (LinearLayout) convertView.findViewById(R.id.chat_y);
            viewHolder.chat_m = (LinearLayout) convertView.findViewById(R.id.chat_m);
            viewHolder.img_y = (ImageView) convertView.findViewById(R.id.img_y);
            viewHolder.img_m = (ImageView) convertView.findViewById(R.id.img_m);
            viewHolder.content_y = (TextView) convertView.findViewById(R.id.content_y);
            viewHolder.content_m = (TextView) convertView.findViewById(R.id.content_m);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();


        ((ChatActivity)mContext).setImage(viewHolder.img_y,"https://img2.woyaogexing.com/2020/10/30/0422c34753ef4f9ba99aa11438a1304f!400x400.jpeg",50);

        return convertView;
    }

    class ViewHolder {
        public LinearLayout chat_y;
        public LinearLayout chat_m;
        public ImageView img_y;
        public ImageView img_m;
        public TextView content_y;
        public TextView content_m;
    }
}
