/*
 * Scrapes numbered pages of a web site with Jsoup inside an AsyncTask and shows one entry per
 * article element through HNAdapter. requestData hands the URL for currentPage to the task.
 * parsePages runs in doInBackground; it fetches with the HttpConfig user agent and builds a
 * NodePage from each article's qualifying anchor and first img. onPostExecute passes the list to
 * showPages on the UI thread, where null means an I/O failure. Tapping an entry opens
 * OnePageActivity for its link with PageType.HN.
 */
package com.telmetor.gif.video.ui;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.telmetor.gif.video.OnePageActivity;
import com.telmetor.gif.video.listener.OnItemClickListener;
import com.telmetor.gif.video.bean.page.NodePage;
import com.telmetor.gif.video.bean.page.PageType;
import com.telmetor.gif.video.core.HttpConfig;
import com.telmetor.gif.video.ui.adapter.HNAdapter;
import com.telmetor.gif.video.ui.base.SimpleRefreshFragment;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HNFragment extends SimpleRefreshFragment implements OnItemClickListener<NodePage> {
    private static final String TAG = "hnGif";
    private HNAdapter hnAdapter;

    private static final int PAGE_LIMIT = 20;
    /**
     * 1-based page number, turned into the task's URL when requestData runs, so later changes do
     * not affect a fetch already under way.
     */
    private int currentPage = 1;
    private boolean isLoadMore = false;
    private int limit;

    /**
     * Page n gives page/n, and page 1 or lower gives page/1, so both branches build the same URL
     * for page 1.
     */
    private String getPageUrl(int page) {
        if (page <= 1) {
            return "http://hnbang.com/page/1";
        } else {
            return "http://hnbang.com/page/" + page;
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
        hnAdapter = new HNAdapter();
        hnAdapter.setItemHeight(getItemHeight());
        hnAdapter.setOnItemClickListener(this);
        return hnAdapter;
    }

    @Override
    protected void loadMoreData() {
        // Advanced before the request; showPages steps it back when the fetch fails.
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
    public void requestData() {
        // parsePages runs on a worker thread and showPages on the UI thread, so the adapter and
        // the finish calls are touched only in showPages.
        new AsyncTask<String, Void, ArrayList<NodePage>>() {
            private ArrayList<NodePage> parsePages(String... params) {
                // Exactly one URL is passed, by the execute call below.
                String url = params[0];
                ArrayList<NodePage> pages = new ArrayList<>();
                try {
                    // The HttpConfig user agent goes into the chain before get() fetches the
                    // document.
                    Document document = Jsoup.connect(url)
                            .userAgent(HttpConfig.getInstance().getUserAgent()).get();
                    if (document != null) {
                        Elements articleElements = document.select("article");
                        // A page with no article elements yields an empty list, not null, so it is
                        // handled as a success.
                        if(articleElements != null && articleElements.size()>0){
                            for (Element article : articleElements) {
                                NodePage nodePage = new NodePage();
                                Elements aOfArticles = article.select("a");
                                if (aOfArticles != null && aOfArticles.size() > 0) {
                                    for (Element a : aOfArticles) {
                                        // Only the first anchor having both href and
                                        // title is used; later anchors are ignored.
                                        if (a.hasAttr("href") && a.hasAttr("title")) {
                                            String desc = a.attr("title");
                                            if (!TextUtils.isEmpty(desc)) {
                                                // The title is split on the full-width colon, and
                                                // only an exact two-part split keeps the second
                                                // part: A：B gives B, while A：B：C stays whole.
                                                String[] parts = desc.split("：");
                                                if (parts != null && parts.length == 2) {
                                                    desc = parts[1];
                                                }
                                                // Then every occurrence of a fixed suffix is removed
                                                // and the result is trimmed.
                                                desc = desc.replace("_很牛帮", "").trim();
                                                nodePage.desc = desc;
                                            }
                                            // link is set even when the title is empty, so desc
                                            // can stay null while link is filled.
                                            nodePage.link = a.attr("href");
                                            break;
                                        }
                                    }
                                }
                                Elements images = article.select("img");
                                if(images != null && images.size()>0){
                                    // The URL comes from data-original, not src; an img without
                                    // that attribute gives an empty string.
                                    nodePage.gifDisplay = images.get(0).attr("data-original");
                                }
                                // Every article is added, even one with no qualifying anchor or
                                // image.
                                pages.add(nodePage);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // null tells showPages the page could not be read.
                    return null;
                }
                return pages;
            }

            protected void showPages(ArrayList<NodePage> pageList) {
                super.onPostExecute(pageList);
                // A page that could not be read keeps the list as it is, and the next load-more
                // asks for it again.
                if (pageList == null) {
                    if (isLoadMore) {
                        currentPage--;
                        loadMoreFinish();
                    } else {
                        refreshFinish();
                    }
                    showToast("网络异常，请稍后再试.");
                    return;
                }
                if (isLoadMore) {
                    loadMoreFinish();
                    hnAdapter.updateData(pageList);
                    hnAdapter.notifyDataSetChanged();
                } else {
                    refreshFinish();
                    hnAdapter.setData(pageList);
                    hnAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected ArrayList<NodePage> doInBackground(String... params) {
                return parsePages(params);
            }

            @Override
            protected void onPostExecute(ArrayList<NodePage> result) {
                showPages(result);
            }
        }.execute(getPageUrl(currentPage));
    }

    @Override
    public void onItemClick(View view, NodePage data) {
        // data.link is null for an entry whose article had no anchor with both href and title.
        OnePageActivity.start(getActivity(), data.link, PageType.HN);
    }

}
