/*
 * Binds travel posts into RecyclerView rows, each showing a rounded avatar, nickname, text,
 * formatted time and a nested three-column image grid fed by ItemTravelDynamicAdapter. Long text
 * is measured with a StaticLayout at bind time and cut to four lines, and a per-row toggle swaps
 * between the cut text and the full text. The Context passed in must be both a
 * TravelDynamicActivity, which receives grid image clicks, and a ToolsActivity, which converts dp
 * to pixels. stampToDate turns second-based timestamps into display strings and returns an empty
 * string when parsing fails.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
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
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.TravelDynamicResult;
import com.velleno.bodhi.community.cn.travel.TravelDynamicActivity;
import com.velleno.bodhi.community.cn.ui.GridDividerItemDecoration;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TravelDynamicAdapter1
        extends RecyclerView.Adapter<TravelDynamicAdapter1.MyHolder> {
    private Context mContext;
    private List mList;

    /**
     * mList holds TravelDynamicResult.Data items; onBindViewHolder casts each element to that
     * type.
     */
    public TravelDynamicAdapter1(Context mContext, List mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_travel_dynamic, null);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        TravelDynamicResult.Data data = (TravelDynamicResult.Data) mList.get(position);
        // The avatar path is appended to a fixed media URL prefix and drawn through
        // GlideRoundTransform.
        Glide.with(mContext).load("https://media.example/uploads/" + data.avatar)
                .apply(new RequestOptions().transform(new GlideRoundTransform(mContext, 50))).into(holder.img);
        holder.name.setText(data.nickname);
        // Null or empty content hides the text view; visibility is set on both branches because a
        // recycled holder keeps whatever the previous row left.
        if (TextUtils.isEmpty(data.content)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
        }
        holder.content.setText(data.content);
        holder.delete.setVisibility(View.GONE);
        // create_at is in seconds; appending three zeros turns it into milliseconds for
        // stampToDate, e.g. "1700000000" becomes "1700000000000".
        holder.time.setText(stampToDate(data.create_at + "000", "yyyy-MM-dd HH:mm:ss"));

        // A fresh GridLayoutManager is set on every bind, but the divider is added only when none
        // exists, since a reused holder's grid already carries one and adding it again would stack
        // dividers.
        holder.gridView.setLayoutManager(new GridLayoutManager(mContext, 3));
        if (holder.gridView.getItemDecorationCount() == 0) {
            holder.gridView.addItemDecoration(new GridDividerItemDecoration(mContext));
        }
        // Each bind builds a new inner adapter for this post's pics and routes its clicks to the
        // hosting TravelDynamicActivity.
        holder.itemTravelDynamicAdapter = new ItemTravelDynamicAdapter(mContext, data.pics);
        holder.gridView.setAdapter(holder.itemTravelDynamicAdapter);
        holder.itemTravelDynamicAdapter.notifyDataSetChanged();
        holder.itemTravelDynamicAdapter.setOnItemClickListener((TravelDynamicActivity) mContext);

        TextPaint paint = holder.content.getPaint();

        // The available width is the screen width minus 75dp of margins; the StaticLayout wraps
        // the content at that width with the TextView's own paint, so lines can be counted before
        // the view is laid out.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int wi = width - ((ToolsActivity) mContext).dpTopx(75); //这里是为了去除一些margin值
        final String text = holder.content.getText().toString();
        final StaticLayout staticLayout = new StaticLayout(text, paint, wi, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
                false);
        // The toggle is made visible first and hidden again in the short-text branch, so recycled
        // rows always end in the right state.
        holder.zhankai.setVisibility(View.VISIBLE);
        // For more than four lines the text is cut before the start of line five: if line five
        // starts at index 120, end is 119 and indices 0 to 116 are kept, followed by "...". Four
        // lines or fewer restore the full text and hide the toggle, with INVISIBLE keeping its
        // space.
        if (staticLayout.getLineCount() > 4) {
            int end = staticLayout.getLineStart(4) - 1;
            String s = holder.content.getText().toString().substring(0, end - 2) + "...";
            holder.content.setText(s);
            holder.zhankai.setText("展开");
        } else {//如果行数不超过四行，将下面的展开按钮隐藏
            holder.zhankai.setVisibility(View.INVISIBLE);
            holder.content.setText(data.content);
        }
        // Each bind installs a new listener whose isZhankai starts false, so a rebound row always
        // starts collapsed; when collapsing, it reuses this bind's StaticLayout to recompute the
        // same cut.
        holder.zhankai.setOnClickListener(new View.OnClickListener() {
            boolean isZhankai;

            @Override
            public void onClick(View view) {
                if (isZhankai) {
                    isZhankai = false;
                    holder.zhankai.setText("展开");
                    int end = staticLayout.getLineStart(4) - 1;
                    String s = holder.content.getText().toString().substring(0, end - 2) + "...";
                    holder.content.setText(s);
                } else {
                    isZhankai = true;
                    holder.zhankai.setText("收起");
                    holder.content.setText(data.content);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView delete;
        public TextView content;
        public RecyclerView gridView;
        public TextView zhankai;
        public TextView time;
        public ItemTravelDynamicAdapter itemTravelDynamicAdapter;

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

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Parses s as epoch milliseconds and formats it with the given SimpleDateFormat pattern in the
     * default time zone; any exception, such as one from a non-numeric string, is printed and
     * yields an empty string.
     */
    public static String stampToDate(String s, String format) {
        String res;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Long lt = new Long(s);
            Date date = new Date(lt);
            res = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            res = "";
        }
        return res;
    }
}
