package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.GoodsOrderResult;

/**
 * The goods of one shop order: picture, name, unit price and count. The context must be a
 * ToolsActivity; each element a GoodsOrderResult.Goods.
 */
public class GoodsOrderDetailsAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public GoodsOrderDetailsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_travel_order, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.number = (TextView) view.findViewById(R.id.number);
            viewHolder.button = (TextView) view.findViewById(R.id.button);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        GoodsOrderResult.Goods data = (GoodsOrderResult.Goods) list.get(position);

        ((ToolsActivity) mContext).setImage(viewHolder.img, "https://media.example/uploads/" + data.pic, 5);
        viewHolder.title.setText(data.goods_name);
        // price is in cents; getPrice gives yuan text.
        viewHolder.price.setText("￥" + ((ToolsActivity) mContext).getPrice(data.price));
        viewHolder.number.setText("x" + data.num);
        viewHolder.button.setVisibility(View.GONE);
        return view;
    }

    class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView price;
        public TextView number;
        public TextView button;
    }
}
