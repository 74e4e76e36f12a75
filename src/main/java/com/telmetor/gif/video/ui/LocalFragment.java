/*
 * Lists GIFs found through the device's content resolver. startFlow triggers the first refresh,
 * and each refresh runs a new GifQueryTask whose onFinish replaces the adapter's data and stops
 * the spinner. Tapping an item opens GIFDetailActivity.
 */
package com.telmetor.gif.video.ui;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.bean.GifImage;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.gif.video.callback.TaskListener;
import com.telmetor.gif.video.core.GifQueryTask;
import com.telmetor.gif.video.ui.adapter.LocalAdapter;
import com.telmetor.gif.video.ui.base.BaseStyleRefreshFragment;

import java.util.List;

public class LocalFragment extends BaseStyleRefreshFragment implements OnDetailClickListener, TaskListener<List<GifImage>> {

    private static final String TAG = "LocalFragment";
    private LocalAdapter mLocalAdapter;

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        mLocalAdapter = new LocalAdapter();
        mLocalAdapter.setItemHeight(getItemHeight());
        mLocalAdapter.setOnItemClickListener(this);
        getRecyclerView().setAdapter(mLocalAdapter);
    }

    @Override
    protected void startFlow() {
        super.startFlow();

        autoRefresh();
    }

    @Override
    public void onClick2Detail(GIFDetailInfo detailInfo) {
        GIFDetailActivity.newGIFDetailActivity(getActivity(),detailInfo);
    }


    @Override
    public void onFinish(List<GifImage> results) {
        mLocalAdapter.setGifImages(results);
        mLocalAdapter.notifyDataSetChanged();
        getSwipeRefreshLayout().setRefreshing(false);
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onRefresh() {
        GifQueryTask task = new GifQueryTask(getActivity().getContentResolver());
        task.setListener(this);
        task.execute();
    }
}
