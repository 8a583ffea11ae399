/*
 * Shows ConfResult.Data values as selectable labels. The row whose index equals pos is drawn white
 * on circle_cyan, and all others are drawn textdda on circle_grey. setPos moves the selection and
 * redraws the list, so both the old and the new row update.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.ConfResult;

public class FeedBackAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;
    String title;

    public FeedBackAdapter(Context mContext, String title) {
        this.mContext = mContext;
        this.title = title;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback, null);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        ConfResult.Data data = (ConfResult.Data)list.get(position);
        viewHolder.text.setText(data.val);
        // Both colour and background are set in each branch, so a recycled row never keeps the
        // previous item's look.
        if (position == pos){
            viewHolder.text.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.text.setBackgroundResource(R.drawable.circle_cyan);
        } else {
            viewHolder.text.setTextColor(mContext.getResources().getColor(R.color.textdda));
            viewHolder.text.setBackgroundResource(R.drawable.circle_grey);
        }


        return convertView;
    }

    class ViewHolder {
        public TextView text;

    }
    /**
     * Defaults to 0, so the first item shows as selected until setPos is called, and an index
     * outside the list selects nothing.
     */
    int pos;
    public void  setPos(int pos){
        this.pos = pos;
        // Without the refresh the new selection would show only when rows are next rebound, for
        // example on scrolling.
        notifyDataSetChanged();
    }
}
