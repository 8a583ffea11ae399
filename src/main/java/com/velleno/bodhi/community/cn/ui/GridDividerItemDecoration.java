/*
 * Sets only item offsets and draws nothing, so the gaps show the RecyclerView's background. Each
 * cell's column is found from its adapter position and the span count, which is 1 for any other
 * layout manager.
 */
package com.velleno.bodhi.community.cn.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a picture grid (a GridLayoutManager), none at its outer edges.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridDividerItemDecoration(Context context) {
        // 5 dp in pixels, rounded to the nearest pixel.
        space = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        // Views that are being removed have no adapter position; they get no offsets.
        if (position < 0) {
            return;
        }
        // With 3 columns and a 6 px space, the left and right offsets are 0 and 4, then 2 and 2,
        // then 4 and 0, so every cell loses 4 px in all.
        int column = position % spanCount;
        // Each cell gives up the same width in all, so the columns stay equally wide.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // The first row gets no top gap; every later row gets the full space above it.
        outRect.top = position >= spanCount ? space : 0;
    }
}
