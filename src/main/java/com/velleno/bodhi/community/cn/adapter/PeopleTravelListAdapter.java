/*
 * Fills an item_people_travel row per article, loading the cover and the avatar through Glide with
 * different rounding values. Each bind attaches a new click listener that keeps the bound
 * position. On tap it reads the element at that index from the list and starts
 * TravelArticleActivity with the element's ta_id.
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
import com.velleno.bodhi.community.cn.entity.TravelRecommendResult;
import com.velleno.bodhi.community.cn.travel.TravelArticleActivity;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;

/**
 * Travellers' articles: cover, title and the author's avatar and name. Each element must be a
 * TravelRecommendResult.Data; a tap opens the article.
 */
public class PeopleTravelListAdapter extends MyAdapter {
    Context mContext;
    /**
     * Overwritten by every getView call; it only refers to the row currently being bound.
     */
    ViewHolder viewHolder;

    public PeopleTravelListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null parent, so the list applies default layout params to the row.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_people_travel, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The untyped list must hold TravelRecommendResult.Data; any other element throws
        // ClassCastException here.
        TravelRecommendResult.Data data = (TravelRecommendResult.Data) list.get(position);

        // The cover uses rounding value 5 and the avatar 50, both passed to GlideRoundTransform.
        // Both file names are appended to the upload address.
        Glide.with(mContext).load("https://media.example/uploads/" + data.pic)
                .apply(new RequestOptions().transform(new GlideRoundTransform(mContext, 5))).into(viewHolder.img);
        Glide.with(mContext).load("https://media.example/uploads/" + data.avatar)
                .apply(new RequestOptions().transform(new GlideRoundTransform(mContext, 50))).into(viewHolder.avatar);
        viewHolder.title.setText(data.title);
        viewHolder.name.setText(data.nickname);

        // A fresh listener per bind captures the current position, so a recycled row opens the
        // article it now shows.
        view.setOnClickListener(new OnClickListener(position));
        return view;
    }

    /**
     * Caches one row's four views and is stored as the row's tag.
     */
    class ViewHolder {
        public ImageView img;
        public TextView title;
        public ImageView avatar;
        public TextView name;
    }

    /**
     * Shares its name with View.OnClickListener; inside this adapter the bare name means this
     * inner class. It is not static, so it reads the adapter's list and mContext.
     */
    class OnClickListener implements View.OnClickListener {
        int position;

        public OnClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            // The element is read again at tap time, at the index saved when the row was bound.
            TravelRecommendResult.Data data = (TravelRecommendResult.Data) list.get(position);
            Intent intent = new Intent(mContext, TravelArticleActivity.class);
            // The article id is sent under the key "id", which must match the key
            // TravelArticleActivity reads.
            intent.putExtra("id", data.ta_id);
            mContext.startActivity(intent);
        }
    }
}
