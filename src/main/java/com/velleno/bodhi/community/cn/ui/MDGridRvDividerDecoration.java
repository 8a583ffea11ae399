/*
 * Offsets reserve room for the lines, and onDraw paints them into that room beneath the items.
 * Both use size, the divider's intrinsic height with a floor of 1 px, for the thickness of
 * horizontal and vertical lines alike. The span count is read from the layout manager at each
 * call, so a change to it takes effect on the next layout.
 */
package com.velleno.bodhi.community.cn.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines in a grid of cards: the theme's list divider below every cell and right of every
 * cell but the last in its row.
 */
public class MDGridRvDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public MDGridRvDividerDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // The theme may define no list divider; then the drawable is null, size is 0 and nothing
        // is drawn.
        divider = a.getDrawable(0);
        a.recycle();
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    private int size() {
        // Some drawables, such as a plain colour, report an intrinsic height of -1, so the floor
        // keeps the line visible at 1 px.
        return divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        // With 3 columns, positions 2, 5 and 8 end their rows, so they get no room on the right.
        boolean lastColumn = (position + 1) % getSpanCount(parent) == 0;
        outRect.set(0, 0, lastColumn ? 0 : size(), size());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only attached children are visited, so lines are drawn for the cells on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Below the cell, across its width and the vertical line beside it.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + size(), child.getBottom() + size());
            divider.draw(c);
            // Right of the cell, down its height.
            divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size(), child.getBottom());
            divider.draw(c);
        }
    }
}
