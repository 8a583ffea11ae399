/*
 * Only the height spec is changed; the width spec from the parent is passed through, and the
 * constructors just forward so the view works from code and from XML.
 */
package com.velleno.bodhi.community.cn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that does not scroll by itself: it measures tall enough for every row, so it can sit
 * inside a ScrollView.
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height a MeasureSpec can carry lets the list lay out all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The parent's height spec is ignored, so a fixed height set in a layout has no effect;
        // the list is always as tall as its rows need.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
