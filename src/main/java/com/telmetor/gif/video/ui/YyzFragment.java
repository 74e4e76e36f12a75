/*
 * Scrapes GIF links from a web listing page and shows them in a refreshable grid backed by
 * YzzAdapter. A pull to refresh starts a background thread that fetches the listing and collects
 * the first link in each item's heading. It then fetches each linked page in turn and collects
 * that page's GIF URLs. Each page that yields GIFs posts its batch to the UI thread, where the
 * batch is appended to the adapter and the refresh indicator is ended; a final post ends the
 * refresh whatever happened. Tapping an item opens the detail screen with that item's info.
 */
package com.telmetor.gif.video.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.gif.video.ui.adapter.YzzAdapter;
import com.telmetor.gif.video.ui.base.SimpleRefreshFragment;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * GIF list scraped from xx.yzz.cn
 */

public class YyzFragment extends SimpleRefreshFragment implements OnDetailClickListener {
    private static final String TAG = "yzz";
    /**
     * Created in setRecyclerViewAdapter and afterwards filled only from UI-thread runnables posted
     * by parseAllGifs.
     */
    private YzzAdapter yzzAdapter;

    @Override
    protected RecyclerView.Adapter setRecyclerViewAdapter() {
        yzzAdapter = new YzzAdapter();
        yzzAdapter.setItemHeight(getItemHeight());
        // The fragment itself receives taps, through onClick2Detail.
        yzzAdapter.setOnItemClickListener(this);

        return yzzAdapter;
    }

    @Override
    protected Pair<Integer, Integer> setupConfig() {
        return new Pair<>(2, 4);
    }


    @Override
    protected void loadMoreData() {

    }

    @Override
    public void onRefresh() {
        // Jsoup fetches block, and Android rejects network calls on the main thread, so all
        // scraping runs here and UI work is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document document = Jsoup.connect("http://xx.yzz.cn/gif/").get();
                    Elements elements = document.getElementsByClass("item");
                    List<String> links = new ArrayList<>();
                    for (Element element : elements) {
                        // Only the first h3 of each item and the first anchor inside that h3 are
                        // used; items without an h3 are skipped.
                        Elements h3s = element.select("h3");
                        if (h3s.size() > 0) {
                            Element h3 = h3s.get(0);
                            Elements aTags = h3.select("a");
                            Element aTag = aTags.get(0);
                            links.add(aTag.attr("href"));
                        }
                    }

                    if (links.size() > 0) {
                        // Links are fetched one after another on this same thread, so batches
                        // reach the adapter in listing order.
                        for (String link : links) {
                            Log.d(TAG, "link: " + link);

                            parseAllGifs(link);
                        }
                    } else {
                        Log.d(TAG, "link: 0 ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Ends the refresh also when no link, or no linked page, has GIFs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshFinish();
                        }
                    });
                }
            }
        }).start();
    }

    private void parseAllGifs(final String link) {
        try {
            // ".../name-26.shtml" -> ".../name-26_all.shtml#page26"
            int endIndex = link.lastIndexOf(".");
            // With no '-' in the link, lastIndexOf returns -1 and page is everything before the
            // last '.'; if the last '-' comes after the last '.', substring throws and the catch
            // below ends the refresh.
            int startIndex = link.lastIndexOf("-");
            String page = link.substring(startIndex + 1, endIndex);
            String contentLink = link.replace(".shtml", "_all.shtml") + "#page" + page;
            Log.d(TAG, "contentLink: " + contentLink);
            Document document = Jsoup.connect(contentLink).get();
            Elements aTags = document.select("a");

            final List<GIFDetailInfo> gifs = new ArrayList<>();
            if (aTags != null && aTags.size() > 0) {
                for (Element aTag : aTags) {
                    final String rel = aTag.attr("rel");
                    // Only anchors with rel=nofollow whose href ends with lowercase '.gif' become
                    // items, and each item carries just its display URL.
                    if ("nofollow".equalsIgnoreCase(rel)) {
                        String gifUrl = aTag.attr("href");
                        if (!TextUtils.isEmpty(gifUrl) && gifUrl.endsWith(".gif")) {
                            GIFDetailInfo gifDetailInfo = new GIFDetailInfo();
                            gifDetailInfo.gifDisplayUrl = gifUrl;
                            gifs.add(gifDetailInfo);
                        }
                    }
                }
            }
            // A link with no GIFs posts nothing, so that link alone neither finishes the refresh
            // nor touches the adapter; onRefresh finishes it after the last link.
            if (gifs.size() > 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshFinish();
                        // updateData appends without notifying, so the notify call after it is
                        // what redraws the list; earlier batches are kept.
                        yzzAdapter.updateData(gifs);
                        yzzAdapter.notifyDataSetChanged();
                    }
                });
            }

        } catch (Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFinish();
                }
            });
            e.printStackTrace();
            Log.d(TAG, "contentLink: failed");
        }
    }

    @Override
    public void onClick2Detail(GIFDetailInfo info) {
        GIFDetailActivity.newGIFDetailActivity(getActivity(), info);
    }
}
