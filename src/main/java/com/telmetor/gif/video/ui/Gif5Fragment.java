/*
 * Pages through a JSON image listing and shows the images in a grid through Gif5Adapter.
 * requestData computes limit from currentPage, then asks HttpConfig for the listing with limit,
 * the fixed page size and the current time in milliseconds. Each value in the reply object whose
 * image_thumb_url contains ".th." becomes a PreviewGIFDetail, and isLoadMore then picks append or
 * replace. Parse and network failures end the pending action and, for load-more, step currentPage
 * back.
 */
package com.telmetor.gif.video.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;

import com.telmetor.gif.video.GIFDetailActivity;
import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.gif.video.bean.PreviewGIFDetail;
import com.telmetor.gif.video.core.HttpConfig;
import com.telmetor.gif.video.ui.adapter.Gif5Adapter;
import com.telmetor.gif.video.ui.base.SimpleRefreshFragment;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Gif5Fragment extends SimpleRefreshFragment implements OnDetailClickListener {
    private static final String TAG = "gif5";
    private Gif5Adapter gif5Adapter;

    /**
     * Fixed page size, sent with every request and used as the step in setLimitForPage.
     */
    private static final int PAGE_LIMIT = 20;
    private int currentPage = 1;
    private boolean isLoadMore = false;
    private int limit;//20 40 60 80

    /**
     * limit grows with the page: page 1 gives 20 and page 3 gives 3 * 20 = 60; values below 1 also
     * give 20.
     */
    private void setLimitForPage(int page) {
        if (page <= 1) {
            limit = PAGE_LIMIT;
        } else {
            limit = page * PAGE_LIMIT;
        }
    }

    @Override
    protected void startFlow() {
        super.startFlow();
        enableLoadMoreView();
    }

    @Override
    public void autoRefresh() {
        currentPage = 1;
        isLoadMore = false;
        super.autoRefresh();
    }

    @Override
    protected Pair<Integer, Integer> setupConfig() {
        return new Pair<>(2, 4);
    }

    @Override
    protected RecyclerView.Adapter setRecyclerViewAdapter() {
        gif5Adapter = new Gif5Adapter();
        gif5Adapter.setItemHeight(getItemHeight());
        gif5Adapter.setOnItemClickListener(this);
        return gif5Adapter;
    }

    @Override
    protected void loadMoreData() {
        // Advanced before the request so requestData derives the new limit; both failure paths
        // undo it.
        currentPage++;
        isLoadMore = true;
        requestData();
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        isLoadMore = false;
        requestData();
    }

    @Override
    public void onClick2Detail(GIFDetailInfo previewGIFDetail) {
        GIFDetailActivity.start(getActivity(), previewGIFDetail);
    }

    @Override
    public void requestData() {
        // Taken fresh for each request and sent as a decimal string.
        long timeStamp = System.currentTimeMillis();
        // Must run before the call so that limit matches currentPage; after a failed load-more
        // takes page 4 back to 3, for example, limit is 60 again.
        setLimitForPage(currentPage);

        HttpConfig.getInstance().requestGif5List(limit, PAGE_LIMIT, String.valueOf(timeStamp), new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The top-level reply is an object whose values are image objects; the keys
                    // are used only to fetch each value.
                    JSONObject dataObj = new JSONObject(response.body());
                    Iterator<String> keys = dataObj.keys();
                    ArrayList<PreviewGIFDetail> gifDetails = new ArrayList<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getJSONObject throws if a value is not an object, and getString throws
                        // if a field is absent; either sends the whole page to the catch below and
                        // drops the items already collected.
                        JSONObject imageObj = dataObj.getJSONObject(key);
                        if (imageObj != null) {
                            String imageThumbUrl = imageObj.getString("image_thumb_url");
                            // Only thumbnails containing ".th." are kept because the original URL
                            // is derived by removing the last ".th", e.g. a.th.gif gives a.gif.
                            if (!TextUtils.isEmpty(imageThumbUrl) && imageThumbUrl.contains(".th.")) {
                                String imageName = imageObj.getString("image_name");
                                // lastIndexOf picks the last marker: for x.th.y.th.gif the marker
                                // is at index 6, giving x.th.y plus .gif, so x.th.y.gif.
                                int marker = imageThumbUrl.lastIndexOf(".th.");
                                String originUrl = imageThumbUrl.substring(0, marker) + imageThumbUrl.substring(marker + 3);
                                PreviewGIFDetail gifDetail = new PreviewGIFDetail();
                                gifDetail.desc = imageName;
                                gifDetail.gifDisplayUrl = imageThumbUrl;
                                gifDetail.gifDownloadUrl = originUrl;
                                gifDetails.add(gifDetail);
                            }

                        }
                    }
                    // An empty list, where no thumbnail matched, still reaches setData or
                    // updateData.
                    if (isLoadMore) {
                        loadMoreFinish();
                        gif5Adapter.updateData(gifDetails);
                        gif5Adapter.notifyDataSetChanged();
                    } else {
                        refreshFinish();
                        gif5Adapter.setData(gifDetails);
                        gif5Adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isLoadMore) {
                        currentPage--;
                        loadMoreFinish();
                    } else {
                        refreshFinish();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On a network failure, load-more gives back the page it advanced to, so limit is
                // computed for the same page next time; no toast is shown here.
                super.onError(response);
                if (isLoadMore) {
                    currentPage--;
                    loadMoreFinish();
                } else {
                    refreshFinish();
                }
            }
        });
    }

}
