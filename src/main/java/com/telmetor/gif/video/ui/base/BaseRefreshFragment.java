/*
 * Base for pull-to-refresh list fragments using the frag_local layout: startFlow finds the list,
 * refresh layout and container, optionally adds an empty view, and registers the fragment as its
 * own refresh listener. Subclasses load data in onRefresh, then call refreshFinish and show or
 * hide the empty view.
 */
package com.telmetor.gif.video.ui.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.telmetor.giftovideo.R;

public abstract class BaseRefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View mEmptyView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FrameLayout mContainer;

    private void initView() {
        mRecyclerView = contentView.findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        mContainer = contentView.findViewById(R.id.container);

        // Zero means no empty view; the base returns zero, so one is only added when a subclass
        // overrides setEmptyLayout.
        int id = setEmptyLayout();
        if (id != 0) {
            // Inflated with no parent, so the layout's root layout parameters are dropped and
            // addView gives it the container's defaults.
            mEmptyView = LayoutInflater.from(getContext()).inflate(id, null);
        }
        // 设置空视图
        if (mEmptyView != null) {
            mContainer.addView(mEmptyView);
        }
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.frag_local;
    }

    @Override
    protected void startFlow() {
        initView();
    }

    /**
     * RecyclerView的空视图
     */
    protected int setEmptyLayout() {
        return 0;
    }

    /**
     * 自动刷新数据,显示加载进度
     */
    public void autoRefresh() {
        // The spinner is turned on first and onRefresh called directly, because
        // setRefreshing(true) from code does not invoke the listener.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    public void refreshFinish() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Both this and hideEmptyView do nothing when no empty layout was supplied.
     */
    public void showEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public FrameLayout getContainer() {
        return mContainer;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
