package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.doctor.DoctorWorkActivity;
import com.velleno.bodhi.community.cn.entity.HomeListResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

/**
 * The seller's own goods, each with a button that takes it off the shelf (status "1", on sale) or
 * puts it back (any other status). The context must be a DoctorWorkActivity, whose presenter sends
 * the change; the list then reloads.
 */
public class GoodsListAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public GoodsListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_travel_order, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.status = (TextView) view.findViewById(R.id.status);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.number = (TextView) view.findViewById(R.id.number);
            viewHolder.button = (TextView) view.findViewById(R.id.button);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        HomeListResult.Data data = (HomeListResult.Data) list.get(position);

        ((DoctorWorkActivity) mContext).setImage(viewHolder.img, "https://media.example/uploads/" + data.pic, 5);
        viewHolder.title.setText(data.goods_name);
        viewHolder.number.setText(data.intro);
        // price is in cents; getPrice gives yuan text.
        viewHolder.price.setText("￥" + ((DoctorWorkActivity) mContext).getPrice(data.price));
        if ("1".equals(data.status)) {
            viewHolder.status.setText("已上架");
            viewHolder.button.setText("下架");
        } else {
            viewHolder.status.setText("已下架");
            viewHolder.button.setText("上架");
        }
        viewHolder.button.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            int pos = position;

            @Override
            public void onClick(View v) {
                HomeListResult.Data data = (HomeListResult.Data) list.get(pos);
                LoginResult userInfo = (LoginResult) SpUtils.getObject(mContext, "User");
                if (userInfo != null) {
                    ((DoctorWorkActivity) mContext).doctorWorkPresenter.setGoodsList(data.sg_id, "1".equals(data.status) ? "0" : "1", userInfo.data.token);
                } else {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        }));
        return view;
    }

    class ViewHolder {
        public ImageView img;
        public TextView status;
        public TextView title;
        public TextView price;
        public TextView number;
        public TextView button;
    }
}
