/*
 * Keeps no pages of its own. Each page is the list's view, added to the container when
 * instantiated and returned as its own key, so isViewFromObject is a plain identity check.
 * getItemPosition looks the view up again in the list, which lets the pager notice removed or
 * moved views.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one ready-made view each. A view removed from the list leaves the pager on
 * the next notifyDataSetChanged.
 */
public class PageAdapter extends PagerAdapter {
    /**
     * Held by reference. Each view can sit in only one parent, so a view still attached elsewhere
     * makes addView throw IllegalStateException.
     */
    private List<View> list;

    public PageAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page itself is removed, since position may be stale once the list has changed.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // With views [A, B, C] and B then removed, B gets POSITION_NONE and is destroyed, while C
        // reports 1 and moves left.
        int index = list.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
