/*
 * Binds course rows into cards. getView inflates item_video_list only for a view that is not being
 * reused, keeps its three child views in a ViewHolder stored as the view's tag, and fills the
 * cover, title and intro from the row at that position. Glide loads the cover with a
 * rounded-corner transform. Each bind sets a new click listener, which reads the row from the
 * adapter's list when tapped and starts VideoDetailsActivity with that row's c_id.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;

/**
 * Course cards: cover, title and introduction. Each element must be a VideoListResult.Data; a tap
 * opens the course.
 */
public class VideoListAdapter extends MyAdapter {
    Context mContext;
    ViewHolder viewHolder;

    public VideoListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Only a new view is inflated and searched for its children. A reused view brings its
        // ViewHolder in its tag, so the findViewById calls run once per view rather than once per
        // bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_video_list, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.content = (TextView) view.findViewById(R.id.content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        VideoListResult.Data data = (VideoListResult.Data) list.get(position);

        // The pic value is appended to a fixed uploads prefix, so it must be a path relative to
        // that prefix and not a full address.
        Glide.with(mContext).load("https://media.example/uploads/" + data.pic)
                .apply(new RequestOptions().transform(new GlideRoundTransform(mContext, 5))).into(viewHolder.img);
        viewHolder.title.setText(data.title);
        viewHolder.content.setText(data.intro);

        // A fresh listener per bind captures the current position, so a recycled card opens the
        // course it now shows.
        view.setOnClickListener(new OnClickListener(position));
        return view;
    }

    class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView content;
    }

    class OnClickListener implements View.OnClickListener {
        int position;

        public OnClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            // The row is read at click time from whatever list the adapter holds at that moment,
            // not from the row that was bound.
            VideoListResult.Data data = (VideoListResult.Data) list.get(position);
            Intent intent = new Intent(mContext, VideoDetailsActivity.class);
            // The course is passed under the "id" extra, the same key HomeFragment uses when a
            // type "2" banner opens VideoDetailsActivity.
            intent.putExtra("id", data.c_id);
            mContext.startActivity(intent);
        }
    }
}
