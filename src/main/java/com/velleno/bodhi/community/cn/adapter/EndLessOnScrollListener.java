/*
 * Asks for the next page when the end of a LinearLayoutManager list scrolls into view. Subclasses
 * implement onLoadMore. A loading flag blocks further requests until the item count grows past the
 * count recorded at the last request.
 */
package com.velleno.bodhi.community.cn.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener{
    private int currentPage = 0;
    private int previousTotal = 0;
    /**
     * Starts true, so the first scroll only records the item count, provided the list has any
     * items, and the end check runs after that.
     */
    private boolean loading = true;
    private int totalItemCount,visibleItemCount,firstVisibleItem;

    private LinearLayoutManager mLinearLayoutManager;

    public EndLessOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        if (loading){
            // Only growth clears the flag. If a load adds no items, no later page is requested.
            if (totalItemCount > previousTotal){
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // E.g. with 20 items, 8 on screen and the first visible at 12, 20 - 8 = 12 <= 12, so page
        // 1 is requested. Pages count up from 1 and are never reset here.
        if (!loading && (totalItemCount - visibleItemCount) <= firstVisibleItem){
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }

    }
    public abstract void onLoadMore(int currentPage);

}
