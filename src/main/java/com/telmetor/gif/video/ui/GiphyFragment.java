/*
 * Shows trending Giphy GIFs in a grid with pull-to-refresh and load-more paging. onRefresh and the
 * scroll listener both call requestData, and the shared isLoading flag tells the callback whether
 * to append a page or replace the list. offset holds the start of the last requested page and
 * moves in steps of limit.
 */
package com.telmetor.gif.video.ui;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.bean.giphy.GiphyResult;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.gif.video.core.GiphyClient;
import com.telmetor.gif.video.ui.adapter.GiphyAdapter;
import com.telmetor.gif.video.ui.base.BaseStyleRefreshFragment;
import com.telmetor.giftovideo.R;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import telmetor.android.common.utils.DisplayUtils;

public class GiphyFragment extends BaseStyleRefreshFragment implements OnDetailClickListener {

    private GiphyAdapter mGiphyAdapter;

    private boolean isLoading = false;
    /**
     * Page size; each load-more moves offset by this amount.
     */
    private int limit = 25;
    private int offset = 0;
    /**
     * Pixels (56dp) scrolled after a page is appended so the new items come into view; set in
     * startFlow.
     */
    private int smoothUp;

    private void requestData(int newOffset, int pageSize) {
        GiphyClient.getInstance().fetchTrending(newOffset, pageSize, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                refreshFinish();
                String body = stringResponse.body();
                GiphyResult giphyResult = new Gson().fromJson(body, GiphyResult.class);
                // Only a parsed body with meta status 200 changes the list; on any other reply the
                // old data stays, but the loading flag is still cleared.
                if (giphyResult != null && giphyResult.getMeta().getStatus() == 200) {
                    if (isLoading) {
                        mGiphyAdapter.updateData(giphyResult.getData());
                        mGiphyAdapter.notifyDataSetChanged();
                        getRecyclerView().smoothScrollBy(0, smoothUp);
                    } else {
                        mGiphyAdapter.setGiphyData(giphyResult.getData());
                        mGiphyAdapter.notifyDataSetChanged();
                    }
                }
                isLoading = false;
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                refreshFinish();
                // Undoes the offset step of a failed load-more, for example 50 back to 25, so the
                // next scroll asks for the same page again.
                if (isLoading) {
                    offset = offset - limit;
                }
                isLoading = false;
                showToast("Network error, Please try later");
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mGiphyAdapter != null && mGiphyAdapter.getItemCount() == 0 && !getSwipeRefreshLayout().isRefreshing()) {
            autoRefresh();
        }
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        mGiphyAdapter = new GiphyAdapter();
        mGiphyAdapter.setOnItemClickListener(this);
        mGiphyAdapter.setItemHeight(getItemHeight());
        getRecyclerView().setAdapter(mGiphyAdapter);

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging fires only when scrolling stops with the last item visible and no load
                // running. isLoading is set right after the asynchronous request is issued, before
                // its callback can clear it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = getLayoutManager().findLastVisibleItemPosition();
                    if (!isLoading && lastVisiblePosition == mGiphyAdapter.getItemCount() - 1) {
                        offset = offset + limit;
                        requestData(offset, limit);
                        isLoading = true;
                        //加载更多
                    }
                }
            }
        });
    }

    @Override
    protected void startFlow() {
        super.startFlow();
        smoothUp = DisplayUtils.dp2px(getContext(), 56);
    }

    @Override
    public void onClick2Detail(GIFDetailInfo detailInfo) {
        // Only items without a local sdPath open the detail screen; the others show the Giphy
        // attribution dialog.
        if (TextUtils.isEmpty(detailInfo.sdPath)) {
            GIFDetailActivity.newGIFDetailActivity(getActivity(), detailInfo);
        } else {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.power_by_giphy)
                    .setMessage(R.string.power_by_giphy_message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always reloads the first page, and paging starts again after it.
        offset = 0;
        requestData(0, limit);
    }
}
