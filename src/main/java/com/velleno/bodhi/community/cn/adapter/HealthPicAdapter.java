package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;

import java.util.List;

/**
 * The pictures of one health record, each shown full width; each element is a picture URL.
 */
public class HealthPicAdapter extends RecyclerView.Adapter<HealthPicAdapter.MyHolder> {
    private Context mContext;
    private List<String> mList;

    public HealthPicAdapter(Context mContext, List<String> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_pic, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        Glide.with(mContext).load(mList.get(position)).into(holder.img);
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
        }
    }
}
