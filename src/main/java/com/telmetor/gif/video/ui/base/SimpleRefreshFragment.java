package com.telmetor.gif.video.ui.base;

import telmetor.android.common.utils.DisplayUtils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class SimpleRefreshFragment extends BaseStyleRefreshFragment {
    private boolean isLoading = false;
    private boolean loadMoreEnabled = false;
    private RecyclerView.Adapter adapter;
    private int limit = 25;
    private int smoothUp;
    private int offset;

    /**
     * 开启流程
     */
    @Override
    protected void startFlow() {
        super.startFlow();
        smoothUp = DisplayUtils.dp2px(getContext(), 56f);
    }

    @Override
    protected void initRecyclerView() {
        // The superclass sets the grid layout manager that the scroll listener below reads through
        // getLayoutManager.
        super.initRecyclerView();
        adapter = setRecyclerViewAdapter();
        getRecyclerView().setAdapter(adapter);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only checked once scrolling stops, and more data is requested only while
                // isLoading is false.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    GridLayoutManager gridLayoutManager = getLayoutManager();
                    int lastItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                    int itemCount = adapter.getItemCount();
                    if (loadMoreEnabled && !isLoading && (lastItemPosition == itemCount - 1)) {
                        loadMoreData();
                        isLoading = true;
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before initRecyclerView has set the adapter, so a null adapter is
        // skipped; an empty list that is not already refreshing starts autoRefresh.
        if (adapter != null && adapter.getItemCount() == 0 && !getSwipeRefreshLayout().isRefreshing()) {
            autoRefresh();
        }
    }

    /**
     * Requests the current page; the feeds that page through their site override it.
     */
    public void requestData() {
    }

    /**
     * A load-more has ended, so reaching the end of the list may start the next one.
     */
    public void loadMoreFinish() {
        isLoading = false;
    }

    /**
     * Turns on loading more data when the list is scrolled to its end.
     */
    protected void enableLoadMoreView() {
        loadMoreEnabled = true;
    }

    /**
     * 加载更多数据
     */
    protected abstract void loadMoreData();


    /**
     * 设置RecyclerView的Adapter
     *
     * @return the adapter
     */
    protected abstract RecyclerView.Adapter setRecyclerViewAdapter();
}
