package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;

import java.util.List;

/**
 * The course grid of the life classroom: cover, title and introduction. A tap goes to the listener
 * with the position.
 */
public class LifeClassAdapter extends RecyclerView.Adapter<LifeClassAdapter.MyHolder> {
    Context mContext;
    public List<VideoListResult.Data> mList;

    public LifeClassAdapter(Context mContext, List<VideoListResult.Data> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        VideoListResult.Data data = mList.get(position);
        Glide.with(mContext).load("https://media.example/uploads/" + data.pic)
                .apply(new RequestOptions().transform(new GlideRoundTransform(mContext, 5))).into(holder.img);
        holder.title.setText(data.title);
        holder.content.setText(data.intro);
        // The listener is looked up at tap time, so it may be set after the adapter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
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
        TextView title;
        TextView content;

        public MyHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            title = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content);
        }
    }

    // 点击的回调接口
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
