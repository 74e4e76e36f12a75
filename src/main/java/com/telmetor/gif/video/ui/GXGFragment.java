/*
 * Scrapes a paged web site with Jsoup on a plain background thread and shows the animated images
 * it finds in a grid through GxgAdapter. onRefresh and autoRefresh reset currentPage to 1,
 * loadMoreData advances it, and requestData fetches the page URL for it. Each qualifying img
 * becomes a PreviewGIFDetail. The list is handed back to the UI thread, where isLoadMore picks
 * append or replace and the pending refresh or load-more is ended. Tapping an item opens
 * GIFDetailActivity with that item.
 */
package com.telmetor.gif.video.ui;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import com.telmetor.gif.video.GIFDetailActivity;
import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.gif.video.bean.PreviewGIFDetail;
import com.telmetor.gif.video.ui.adapter.GxgAdapter;
import com.telmetor.gif.video.ui.base.SimpleRefreshFragment;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GXGFragment extends SimpleRefreshFragment implements OnDetailClickListener{
    private static final String TAG = "gxg";
    private GxgAdapter gxgAdapter;

    /**
     * 1-based page number, read by getPageUrl when the thread starts; a failed load-more steps it
     * back.
     */
    private int currentPage = 1;
    private boolean isLoadMore = false;


    /**
     * Page 1 and anything below map to the site root; page 3, for example, maps to index_3.html
     * under it.
     */
    private String getPageUrl(int page) {
        if (page <= 1) {
            return "http://www.gaoxiaogif.com/";
        } else {
            return "http://www.gaoxiaogif.com/index_" + page + ".html";
        }
    }

    @Override
    protected void startFlow() {
        super.startFlow();
        enableLoadMoreView();
    }

    @Override
    public void autoRefresh() {
        // Resets paging before handing over to the base autoRefresh, so a later load-more counts
        // on from page 1.
        currentPage = 1;
        isLoadMore = false;
        super.autoRefresh();
    }

    @Override
    protected Pair<Integer, Integer> setupConfig() {
        // Returns the same pair as the other list fragments.
        return new Pair<>(2, 4);
    }

    @Override
    protected RecyclerView.Adapter setRecyclerViewAdapter() {
        gxgAdapter = new GxgAdapter();
        gxgAdapter.setItemHeight(getItemHeight());
        // Detail clicks arrive at onClick2Detail below.
        gxgAdapter.setOnItemClickListener(this);
        return gxgAdapter;
    }

    @Override
    protected void loadMoreData() {
        // Incremented before requesting; the catch block in requestData takes it back.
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
        // The tapped item is passed as its GIFDetailInfo base type.
        GIFDetailActivity.start(getActivity(), previewGIFDetail);
    }

    @Override
    public void requestData() {
        // Jsoup's get blocks, so fetching and parsing run off the UI thread; every adapter and
        // finish call is posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches and parses in one blocking call; any failure, such as an I/O error,
                    // lands in the catch block below.
                    Elements imgElements = Jsoup.connect(getPageUrl(currentPage)).get().select("img");
                    if (imgElements != null && imgElements.size() > 0) {
                        // Never reassigned, so the Runnable below can capture it.
                        ArrayList<PreviewGIFDetail> gifDetails = new ArrayList<>();
                        for (Element imgEle : imgElements) {
                            // Only img elements having both gifsrc and alt become
                            // items; src fills gifDisplayUrl and gifsrc fills gifDownloadUrl.
                            if (imgEle != null && imgEle.hasAttr("gifsrc") && imgEle.hasAttr("alt")) {
                                String src = imgEle.attr("src");
                                String gifsrc = imgEle.attr("gifsrc");
                                String alt = imgEle.attr("alt");
                                PreviewGIFDetail gifDetail = new PreviewGIFDetail();
                                gifDetail.desc = alt;
                                gifDetail.gifDisplayUrl = src;
                                gifDetail.gifDownloadUrl = gifsrc;
                                gifDetails.add(gifDetail);
                            }
                        }
                        // Even when no img passes the filter, the empty list still goes to setData
                        // or updateData.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoadMore) {
                                    loadMoreFinish();
                                    gxgAdapter.updateData(gifDetails);
                                } else {
                                    refreshFinish();
                                    gxgAdapter.setData(gifDetails);
                                }
                                gxgAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // A page with no images, as past the last one, still ends the request.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoadMore) {
                                    loadMoreFinish();
                                } else {
                                    refreshFinish();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failed load-more gives back the page it advanced to, so the next try asks
                    // for the same page; a failed refresh only ends the indicator.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoadMore) {
                                currentPage--;
                                loadMoreFinish();
                            } else {
                                refreshFinish();
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
