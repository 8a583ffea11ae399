/*
 * Binds each post onto a reused item_travel_dynamic row. Each bind builds a new
 * ItemTravelDynamicAdapter over the post's pictures and routes picture taps to the host activity.
 * Delete taps read the row's current layout position at tap time and look up the ta_id in the same
 * list. That list must therefore stay the one the RecyclerView shows, and every change to it needs
 * a matching notify call.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.TravelDynamicResult;
import com.velleno.bodhi.community.cn.travel.MyDynamicActivity;
import com.velleno.bodhi.community.cn.ui.GridDividerItemDecoration;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;

import java.util.List;

/**
 * The user's own travel posts: avatar, name, time, full text, a three-column picture grid and a
 * delete button. The context must be a MyDynamicActivity, which opens the pictures; delete taps go
 * to the listener with the post's ta_id.
 */
public class MyDynamicAdapter extends RecyclerView.Adapter<MyDynamicAdapter.MyHolder> {
    /**
     * Used for Glide and for the time text, and cast to MyDynamicActivity on every bind.
     */
    private Context mContext;
    /**
     * Held by reference. Both getItemCount and the delete tap read it live, so callers change this
     * same list and then notify.
     */
    private List<TravelDynamicResult.Data> mList;

    public MyDynamicAdapter(Context mContext, List<TravelDynamicResult.Data> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the row's XML layout params; the
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_travel_dynamic, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        TravelDynamicResult.Data data = mList.get(position);
        // The avatar file name is appended to the upload address. The 50 is GlideRoundTransform's
        // rounding value, the same one PeopleTravelListAdapter uses for avatars.
        Glide.with(mContext).load("https://media.example/uploads/" + data.avatar)
                .apply(new RequestOptions().transform(new GlideRoundTransform(mContext, 50))).into(holder.img);
        holder.name.setText(data.nickname);
        // Null or empty content hides the text view. setText still runs, so a reused row never
        // keeps an older post's text.
        holder.content.setVisibility(TextUtils.isEmpty(data.content) ? View.GONE : View.VISIBLE);
        holder.content.setText(data.content);
        // The whole text shows, so there is nothing to unfold.
        holder.zhankai.setVisibility(View.GONE);
        // create_at is in seconds; "000" turns it into milliseconds.
        holder.time.setText(TravelDynamicAdapter1.stampToDate(data.create_at + "000", "yyyy-MM-dd HH:mm:ss"));

        // A new three-column manager on every bind replaces the one a reused holder already had.
        holder.gridView.setLayoutManager(new GridLayoutManager(mContext, 3));
        // Holders are reused, so the divider is added only once.
        if (holder.gridView.getItemDecorationCount() == 0) {
            holder.gridView.addItemDecoration(new GridDividerItemDecoration(mContext));
        }
        // The inner adapter gets data.pics by reference, and a new one is made per bind.
        ItemTravelDynamicAdapter itemTravelDynamicAdapter = new ItemTravelDynamicAdapter(mContext, data.pics);
        holder.gridView.setAdapter(itemTravelDynamicAdapter);
        // Throws ClassCastException when the adapter was built with any other context.
        itemTravelDynamicAdapter.setOnItemClickListener((MyDynamicActivity) mContext);

        // Shown on every bind instead of relying on the layout's default visibility.
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at tap time, not at bind time. A row bound at index 3
                // reports 4 once an item has been inserted above it and notified.
                int pos = holder.getLayoutPosition();
                // With no listener set, delete taps do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, pos, mList.get(pos).ta_id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once per inflated row. Reused holders keep these references.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView delete;
        public TextView content;
        public RecyclerView gridView;
        public TextView zhankai;
        public TextView time;

        public MyHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            name = view.findViewById(R.id.name);
            delete = view.findViewById(R.id.delete);
            content = view.findViewById(R.id.content);
            gridView = view.findViewById(R.id.gridView);
            zhankai = view.findViewById(R.id.zhankai);
            time = view.findViewById(R.id.time);
        }
    }

    // 点击的回调接口
    private OnItemClickListener mOnItemClickListener;

    /**
     * Can be called before or after binding, because the tap handler reads the field when it
     * fires.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * position is the tapped row's current layout position, and ta_id belongs to the post at that
     * index.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String ta_id);
    }
}
