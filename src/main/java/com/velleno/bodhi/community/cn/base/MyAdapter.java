/*
 * Provides the row storage and BaseAdapter bookkeeping shared by the app's list adapters, plus a
 * click wrapper that drops repeated taps.
 */
package com.velleno.bodhi.community.cn.base;

import android.os.SystemClock;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's list adapters: rows come from the public list, which setData replaces by
 * the caller's own list and addData appends to. Subclasses write only getView.
 */
public abstract class MyAdapter<T> extends BaseAdapter {
    /**
     * The list is public, so screens clear it or read rows from it directly. It starts empty, so
     * getCount is 0 until data arrives.
     */
    public List<T> list = new ArrayList<>();

    public void setData(List<T> data) {
        list = data;
        notifyDataSetChanged();
    }

    /**
     * Appends in place. After setData this also grows the list the caller passed, which must then
     * be modifiable.
     */
    public void addData(List<T> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot and not a particular row once the
        // data changes.
        return position;
    }

    /**
     * Hands a click on to the wrapped listener, but not a second one within half a second, so a
     * double tap does not delete or open twice.
     */
    public static class ClickProxy implements View.OnClickListener {
        private final View.OnClickListener origin;
        private long lastClick;

        public ClickProxy(View.OnClickListener origin) {
            this.origin = origin;
        }

        @Override
        public void onClick(View v) {
            long now = SystemClock.uptimeMillis();
            // A lastClick of 0 means there has been no click yet, so the first tap always passes.
            // For example, taps at 1000 and 1400 ms: the second is dropped (400 < 500) and does
            // not move lastClick, so a tap at 1500 passes (500 >= 500).
            if (lastClick == 0 || now - lastClick >= 500) {
                lastClick = now;
                origin.onClick(v);
            }
        }
    }
}
