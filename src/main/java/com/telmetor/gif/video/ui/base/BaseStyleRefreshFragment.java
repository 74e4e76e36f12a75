package com.telmetor.gif.video.ui.base;

import telmetor.android.common.utils.DisplayUtils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

/**
 * Adds a grid to the refresh fragment: setupConfigFinal reads the column count and dp spacing from
 * setupConfig and derives a pixel spacing and item height, then initRecyclerView installs a
 * vertical GridLayoutManager and an item decoration padding each item by that spacing.
 * refreshConfig repeats both steps after a subclass changes its configuration.
 */
public abstract class BaseStyleRefreshFragment extends BaseRefreshFragment {
    private Pair<Integer, Integer> mItemRatio = new Pair<>(4, 4);
    private int mGridSize;
    private int mOffset;
    private GridLayoutManager mGridLayoutManager;
    private int mHeight;

    private void setupConfigFinal() {
        Pair<Integer, Integer> pair = setupConfig();
        mGridSize = pair.first;
        mOffset = DisplayUtils.dp2px(getContext(), pair.second);
        // Each column loses mOffset on both sides; with 2 columns, 8px offset and a 1080px screen:
        // (1080 - 2*8*2) / 2 = 524px.
        int width = (DisplayUtils.getScreenSize(getContext()).first - mGridSize * mOffset * 2) / mGridSize;

        // Height-to-width ratio; with the fixed 4:4 ratio it is 1, so height equals width, then
        // floored at 96dp.
        float factor = mItemRatio.second * 1.f / mItemRatio.first * 1.f;

        mHeight = (int) (width * factor);
        int minHeight = DisplayUtils.dp2px(getContext(), 96f);
        if (mHeight < minHeight) {
            mHeight = minHeight;
        }
    }

    /**
     * 开启流程
     */
    @Override
    protected void startFlow() {
        // The base step must run first so getRecyclerView returns the found list before the grid
        // is installed.
        super.startFlow();
        setupConfigFinal();
        initRecyclerView();
    }

    protected void refreshConfig() {
        setupConfigFinal();
        initRecyclerView();
    }

    public int getItemHeight() {
        return mHeight;
    }

    protected Pair<Integer, Integer> setupConfig() {
        // First value is the column count, second the spacing in dp.
        return new Pair<>(2, 4);
    }

    protected void initRecyclerView() {
        mGridLayoutManager = new GridLayoutManager(getContext(), mGridSize, GridLayoutManager.VERTICAL, false);
        getRecyclerView().setLayoutManager(mGridLayoutManager);
        getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Rows meet with bottom plus top, a double gap, so the first row gets a double top
                // to match the gap above it.
                int row = position / mGridSize;

                // 第一行顶部留双倍间距
                if (row == 0) {
                    outRect.left = mOffset;
                    outRect.right = mOffset;
                    outRect.top = mOffset * 2;
                    outRect.bottom = mOffset;
                    return;
                }
                outRect.left = mOffset;
                outRect.right = mOffset;
                outRect.top = mOffset;
                outRect.bottom = mOffset;
            }
        });
    }

    public GridLayoutManager getLayoutManager() {
        return mGridLayoutManager;
    }

    protected void showToast(String info) {
        Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
    }
}
