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
import com.velleno.bodhi.community.cn.entity.SquareResult;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;

/**
 * The dating square's cards: photo, name, age, height, place and motto. The host grid sets the
 * card click, which opens the person's profile.
 */
public class LoveSquareAdapter extends MyAdapter<SquareResult.Data> {
    Context mContext;
    ViewHolder viewHolder;

    public LoveSquareAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_love_square, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.describe = (TextView) convertView.findViewById(R.id.describe);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        SquareResult.Data data = list.get(position);
        Glide.with(mContext).load("https://media.example/uploads/" + data.pic)
                .apply(new RequestOptions().transform(new GlideRoundTransform(mContext, 5))).into(viewHolder.img);
        viewHolder.name.setText(data.name);
        viewHolder.describe.setText(data.age + "岁 " + data.height + "cm " + data.address);
        viewHolder.content.setText(data.manifesto);
        return convertView;
    }

    class ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView describe;
        public TextView content;
    }
}
