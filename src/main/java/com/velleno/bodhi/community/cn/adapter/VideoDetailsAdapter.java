/*
 * Binds video episodes into RecyclerView rows showing a cover, title, episode number, size in
 * megabytes and a formatted duration. The cover loads through the hosting VideoDetailsActivity, so
 * mContext must be that activity. Row taps go to an optional OnItemClickListener, which gets the
 * holder's position at tap time. transfom formats a duration in seconds as hours, minutes and
 * seconds.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;

import java.util.List;

public class VideoDetailsAdapter extends
        RecyclerView.Adapter<VideoDetailsAdapter.MyHolder> {
    private Context mContext;
    private List mList;

    public VideoDetailsAdapter(Context mContext, List mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the RecyclerView apply the item
        // layout's own layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_video_details, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        VideoListResult.Data data = (VideoListResult.Data) mList.get(position);

        ((VideoDetailsActivity) mContext).setImage(holder.img, "https://media.example/uploads/" + data.pic, 5);
        holder.title.setText(data.title);
        // item_no is wrapped as an episode label, e.g. 3 becomes "第3集"; size gets an "M" suffix.
        holder.content.setText("第" + data.item_no + "集");
        holder.size.setText(data.size + "M");
        // time_long must be a numeric string of seconds; Long.valueOf throws NumberFormatException
        // otherwise.
        holder.time.setText(transfom(Long.valueOf(data.time_long)));

        System.out.println(freeNum);
        // The free tag is hidden on every row.
        holder.free.setVisibility(View.GONE);

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // The listener must be registered before rows are bound, since rows bound earlier get
            // no click handler until they are bound again; getLayoutPosition is read at tap time,
            // so moves after binding are reflected.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;
        TextView content;
        TextView time;
        TextView size;
        TextView free;

        public MyHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            title = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content);
            time = view.findViewById(R.id.time);
            size = view.findViewById(R.id.size);
            free = view.findViewById(R.id.free);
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

    /**
     * Splits seconds into fields padded to two digits: 3725 gives 1 hour, 2 minutes and 5 seconds,
     * so "01:02:05"; hours of 100 or more print in full, e.g. 360000 gives "100:00:00".
     */
    public static String transfom(long time) {
        long hour = time / 3600;
        long minute = (time % 3600) / 60;
        long second = time % 60;
        StringBuilder my = new StringBuilder();
        my.append(hour < 10 ? "0" + hour : hour).append(":");
        my.append(minute < 10 ? "0" + minute : minute).append(":");
        my.append(second < 10 ? "0" + second : second);
        return my.toString();
    }

    /**
     * Set through setNum and only printed during binding.
     */
    private int freeNum;

    public void setNum(int freeNum) {
        this.freeNum = freeNum;
    }
}
