package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.FriendsListResult;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The friends list: avatar, nickname and the number of unread chat messages from each friend. The
 * host sets the row click, which opens the chat.
 */
public class FriendsAdapter extends MyAdapter<FriendsListResult.Data> {
    Context mContext;
    ViewHolder viewHolder;

    public FriendsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friends, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.number = (TextView) convertView.findViewById(R.id.number);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        FriendsListResult.Data data = list.get(position);
        Glide.with(mContext).load("https://media.example/uploads/" + data.avatar)
                .apply(new RequestOptions().transform(new GlideRoundTransform(mContext, 50))).into(viewHolder.img);
        viewHolder.name.setText(data.nickname);
        // The badge shows only while the friend has unread messages; 100 or more reads "99+".
        if (data.messageNum > 0) {
            viewHolder.number.setVisibility(View.VISIBLE);
            viewHolder.number.setText(data.messageNum > 99 ? "99+" : data.messageNum + "");
        } else {
            viewHolder.number.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Asks the chat client for each friend's unread private messages and redraws the list as each
     * count arrives. While the chat is not connected the counts stay as they are.
     */
    public void setMessage() {
        for (final FriendsListResult.Data data : list) {
            RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, data.user_id, new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    data.messageNum = integer;
                    notifyDataSetChanged();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    class ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView number;
    }
}
