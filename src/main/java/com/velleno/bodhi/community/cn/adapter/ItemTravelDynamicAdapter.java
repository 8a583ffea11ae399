package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.TravelDynamicResult;

import java.util.List;

/**
 * The picture grid inside one travel post. A tap hands the position and all of the post's pictures
 * to the listener, which opens the picture viewer.
 */
public class ItemTravelDynamicAdapter extends RecyclerView.Adapter<ItemTravelDynamicAdapter.MyHolder> {
    private Context mContext;
    private List<TravelDynamicResult.Pics> mList;

    public ItemTravelDynamicAdapter(Context mContext, List<TravelDynamicResult.Pics> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_up_dynamic, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        Glide.with(mContext).load("https://media.example/uploads/" + mList.get(position).pic).into(holder.img);
        // The listener is looked up at tap time, so it may be set after the grid is bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(), mList);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView img;

        public MyHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            view.findViewById(R.id.delete).setVisibility(View.GONE);
        }
    }

    // 点击的回调接口
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, List<TravelDynamicResult.Pics> pics);
    }
}
