package com.cyladex.bkkbn.utils;

import android.support.v7.widget.LinearLayoutManager;

/**
 * The same load-more rule as EndlessRecyclerViewScrollListener, for callers that want the page
 * number alone.
 */
public abstract class EndlessRecyclerOnScrollListener extends EndlessRecyclerViewScrollListener {

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        onLoadMore(page);
    }

    public abstract void onLoadMore(int current_page);
}
