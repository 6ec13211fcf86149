/*
 * Scroll listener base that asks for the next page when the final row of a linear list comes into
 * view. Subclasses supply the loading and last-page state and the load itself.
 */
package com.dalterix.easypickup.utils.pagination;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the last row shows, unless a page is loading or the last page is in.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Checked first because scroll callbacks keep arriving while a page is in flight, so
        // loadMoreItems has to make isLoading true or the same page is asked for again.
        if (isLoading() || isLastPage()) {
            return;
        }
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // With 10 rows, a last visible position of 9 meets 9 >= 10 - 1 and loads. An empty list
        // reports NO_POSITION and never loads.
        if (lastVisibleItemPosition != RecyclerView.NO_POSITION
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
