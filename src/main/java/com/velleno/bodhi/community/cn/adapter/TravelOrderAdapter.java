/*
 * Renders travel orders in a list, choosing the status text, the action button's look and whether
 * a cancel button shows from each order's status code. Three listeners are attached per row: the
 * row opens TravelOrderDetailsActivity, the action button opens PayActivity for unpaid orders, and
 * cancel hands the order id to the ItemOnClick callback supplied by the caller. Rows are recycled
 * through a tagged ViewHolder, images load through the hosting TravelListActivity, so mContext
 * must be that activity, and amounts in cents are shown in yuan.
 */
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
import com.velleno.bodhi.community.cn.entity.TravelOrderResult;
import com.velleno.bodhi.community.cn.home.PayActivity;
import com.velleno.bodhi.community.cn.travel.TravelListActivity;
import com.velleno.bodhi.community.cn.travel.TravelOrderDetailsActivity;

import java.math.BigDecimal;

public class TravelOrderAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;
    /**
     * Caller-supplied handler that receives the order id when the cancel button is tapped.
     */
    ItemOnClick itemOnClick;

    public TravelOrderAdapter(Context mContext, ItemOnClick itemOnClick) {
        this.mContext = mContext;
        this.itemOnClick = itemOnClick;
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
            viewHolder.cancel = (TextView) view.findViewById(R.id.cancel);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        TravelOrderResult.Data data = (TravelOrderResult.Data) list.get(position);

        ((TravelListActivity) mContext).setImage(viewHolder.img, "https://media.example/uploads/" + data.pic, 5);
        // Button and cancel visibility are reset before the status checks because recycled rows
        // keep what the previous order set; only status "1" shows cancel.
        viewHolder.button.setVisibility(View.VISIBLE);
        viewHolder.cancel.setVisibility(View.GONE);
        // status must be non-null because equals is called on it. "1" (unpaid) gets a highlighted
        // pay button plus cancel; "2" (awaiting use) hides the button but keeps its space; "3"
        // (used) and "4" (cancelled) get a greyed button with a fixed label.
        if (data.status.equals("1")) {// 待付款
            viewHolder.status.setText("待付款");
            viewHolder.button.setTextColor(mContext.getResources().getColor(R.color.textff));
            viewHolder.button.setBackgroundResource(R.drawable.button_ff_big_bg);
            viewHolder.button.setText("去付款");
            viewHolder.cancel.setVisibility(View.VISIBLE);
        } else if (data.status.equals("2")) {// 待使用
            viewHolder.status.setText("待使用");
            viewHolder.button.setTextColor(mContext.getResources().getColor(R.color.textff));
            viewHolder.button.setBackgroundResource(R.drawable.button_ff_big_bg);
            viewHolder.button.setText("去使用");
            viewHolder.button.setVisibility(View.INVISIBLE);
        } else if (data.status.equals("3")) {// 已完成
            viewHolder.status.setText("已完成");
            viewHolder.button.setTextColor(mContext.getResources().getColor(R.color.text99));
            viewHolder.button.setBackgroundResource(R.drawable.phone_code_bg);
            viewHolder.button.setText("已使用");
        } else if (data.status.equals("4")) {// 已取消
            viewHolder.status.setText("已取消");
            viewHolder.button.setTextColor(mContext.getResources().getColor(R.color.text99));
            viewHolder.button.setBackgroundResource(R.drawable.phone_code_bg);
            viewHolder.button.setText("已取消");
        } else {
            viewHolder.status.setVisibility(View.INVISIBLE);
        }

        // Both listeners capture the position and the status from this bind; the status is
        // compared again at click time.
        viewHolder.cancel.setOnClickListener(new CancelOnClickListener(position, data.status));
        viewHolder.button.setOnClickListener(new OnClickListener(position, data.status));

        viewHolder.title.setText(data.title);
        // total_price is in cents, e.g. "9900" shows as "￥99"; num is shown after an "x".
        viewHolder.price.setText("￥" + getPrice(data.total_price));
        viewHolder.number.setText("x" + data.num);
        view.setOnClickListener(new ItemOnClickListener(position));
        return view;
    }

    class ViewHolder {
        public ImageView img;
        public TextView status;
        public TextView title;
        public TextView price;
        public TextView number;
        public TextView button;
        public TextView cancel;
    }

    /**
     * Opens the order details for the row's ot_id, which is read from the list when clicked.
     */
    class ItemOnClickListener implements View.OnClickListener {
        int position;

        public ItemOnClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            TravelOrderResult.Data data = (TravelOrderResult.Data) list.get(position);
            Intent intent = new Intent(mContext, TravelOrderDetailsActivity.class);
            intent.putExtra("id", data.ot_id);
            mContext.startActivity(intent);
        }
    }

    class OnClickListener implements View.OnClickListener {
        int position;
        String status;

        public OnClickListener(int position, String status) {
            this.position = position;
            this.status = status;
        }

        /**
         * Only status "1" acts: it opens PayActivity with the order id, the creation time turned from
         * seconds into milliseconds, and the yuan amount. Other statuses do nothing.
         */
        public void onClick(View view) {
            TravelOrderResult.Data data = (TravelOrderResult.Data) list.get(position);

            if (this.status.equals("1")) {
                Intent intent = new Intent(mContext, PayActivity.class);
                intent.putExtra("Order", data.ot_id);
                intent.putExtra("Type", "9");
                intent.putExtra("Time", data.create_at + "000");
                intent.putExtra("Money", getPrice(data.total_price));
                mContext.startActivity(intent);
            } else if (this.status.equals("2")) {// 待使用

            } else if (this.status.equals("3")) {// 已完成

            } else if (this.status.equals("4")) {
            }
        }
    }

    /**
     * Forwards the order's ot_id to the caller's ItemOnClick without checking the stored status;
     * the cancel button itself is only shown for status "1".
     */
    class CancelOnClickListener implements View.OnClickListener {
        int position;
        String status;

        public CancelOnClickListener(int position, String status) {
            this.position = position;
            this.status = status;
        }

        public void onClick(View view) {
            TravelOrderResult.Data data = (TravelOrderResult.Data) list.get(position);
            itemOnClick.ItemOnClick(data.ot_id);
        }
    }

    /**
     * Implemented by the owner of the list to handle a cancel request for the given order id.
     */
    public interface ItemOnClick {
        void ItemOnClick(String id);
    }

    /**
     * Exact division of a cent string by 100, e.g. "150" becomes "1.5"; a non-numeric string
     * throws NumberFormatException.
     */
    public String getPrice(String price) {
        return new BigDecimal(price).divide(new BigDecimal(100)).toString();
    }
}
