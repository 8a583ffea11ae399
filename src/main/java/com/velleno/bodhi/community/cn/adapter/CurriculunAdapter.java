/*
 * Adapts a list of course items to a RecyclerView. Rows are inflated from item_curriculun into
 * MyHolder, which looks up the image, title, size and status views once per row. The public list
 * grows through addData, and getItemCount reports its size. setSelect and setOnItemClickListener
 * only store their values.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.R;

import java.util.ArrayList;
import java.util.List;

public class CurriculunAdapter extends RecyclerView.Adapter<CurriculunAdapter.MyHolder> {
    private Context mContext;
    /**
     * Raw and public, and it starts empty, so getItemCount returns 0 until addData or direct
     * changes fill it.
     */
    public List list = new ArrayList();
    private boolean isSelect;
    private OnItemClickListener mOnItemClickListener;

    public CurriculunAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the parent's context and attachToRoot false, so the row gets the RecyclerView's
        // layout params while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_curriculun, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setSelect(boolean state) {
        isSelect = state;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must trigger a refresh before new
     * rows appear. A null argument throws NullPointerException from addAll.
     */
    public void addData(List list) {
        this.list.addAll(list);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;
        TextView size;
        TextView status;
        ImageView select;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.title);
            size = itemView.findViewById(R.id.size);
            status = itemView.findViewById(R.id.status);
        }
    }
}
