/*
 * Loads entries from a JSON service whose reply carries an HTML fragment, and shows them in a grid
 * through DuoWanAdapter. onRefresh and loadMoreData set the offset and the isLoadMore flag, then
 * requestData sends the offset and a cached random token through HttpConfig. The callback parses
 * the JSON with Gson and stores the returned offset for the next call. It then builds one NodePage
 * from each li element with Jsoup and replaces or appends the adapter data depending on
 * isLoadMore.
 */
package com.telmetor.gif.video.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.telmetor.gif.video.listener.OnItemClickListener;
import com.telmetor.gif.video.bean.duowan.DWData;
import com.telmetor.gif.video.bean.page.NodePage;
import com.telmetor.gif.video.core.HttpConfig;
import com.telmetor.gif.video.ui.adapter.DuoWanAdapter;
import com.telmetor.gif.video.ui.base.SimpleRefreshFragment;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DuoWanFragment extends SimpleRefreshFragment implements OnItemClickListener<NodePage> {
    /**
     * Created in setRecyclerViewAdapter and filled by the request callback, so it must exist
     * before any response arrives.
     */
    private DuoWanAdapter duowanAdapter;

    @Override
    public void onRefresh() {
        // A refresh starts again from offset 0; load-more keeps whatever offset the last parsed
        // reply set.
        offset = 0;
        isLoadMore = false;
        requestData();
    }

    @Override
    protected void loadMoreData() {
        isLoadMore = true;
        requestData();
    }

    /**
     * Made in startFlow before super.startFlow runs, so it is ready for the first reply to be
     * parsed.
     */
    private Gson gson;

    @Override
    protected void startFlow() {
        gson = new Gson();
        super.startFlow();
        enableLoadMoreView();
    }


    /**
     * Next position to request; replaced by the offset field of each reply that parses, even a
     * reply whose html is empty.
     */
    private int offset = 0;
    /**
     * Read when the reply arrives to choose between loadMoreFinish with updateData and
     * refreshFinish with setData.
     */
    private boolean isLoadMore = false;

    /**
     * Cached token; filled once on first use and then reused for every request, including after a
     * refresh.
     */
    private String math = "";

    /**
     * Builds "0." followed by 16 random decimal digits, an 18-character string such as
     * 0.0123456789012345, and only when math is still empty.
     */
    private String getRandomMath() {
        if (TextUtils.isEmpty(math)) {
            StringBuilder sb = new StringBuilder("0.");
            for (int i = 0; i < 16; i++) {
                sb.append((int) (Math.random() * 10));
            }
            math = sb.toString();
        }
        return math;
    }

    @Override
    public void requestData() {
        // The callback reads the fragment's own fields (offset, isLoadMore, the adapter) at the
        // time the reply arrives, not at the time of the call.
        HttpConfig.getInstance().requestDuoWanList(offset, getRandomMath(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Every answer ends the pending refresh or load-more, whatever it holds.
                if (isLoadMore) {
                    loadMoreFinish();
                } else {
                    refreshFinish();
                }
                // A null body gives a null result, which skips everything below and leaves the
                // list as it was.
                DWData result = gson.fromJson(response.body(), DWData.class);

                if (result != null) {
                    offset = result.offset;
                    String html = result.html;

                    if (TextUtils.isEmpty(html)) {
                        showToast("数据解析异常，请反馈.");
                        return;
                    }

                    // html is only a fragment; it is wrapped in html and body tags before being
                    // passed to Jsoup.parse.
                    Document document = Jsoup.parse("<html> <body> " + html + " </body> </html>");

                    if (document != null) {
                        // A fragment with no li elements changes nothing in the adapter and shows
                        // no toast.
                        Elements liElements = document.select("li");
                        if (liElements != null && liElements.size() > 0) {
                            ArrayList<NodePage> pages = new ArrayList<>();
                            for (Element li : liElements) {
                                Elements aElements = li.select("a");
                                Elements imgElements = li.select("img");
                                // An li with no anchor text and no img still becomes an entry,
                                // with its fields left null.
                                NodePage node = new NodePage();
                                if (aElements != null && aElements.size() > 0) {
                                    // Only the first anchor with non-empty text() supplies link
                                    // and desc; later anchors are ignored.
                                    for (Element a : aElements) {
                                        String aText = a.text();
                                        if (!TextUtils.isEmpty(aText)) {
                                            node.link = a.attr("href");
                                            node.desc = aText;
                                            break;
                                        }
                                    }
                                }
                                // Only the first img is read, and its src goes to gifDisplay;
                                // imgDisplay stays null, so getDisplayUrl falls back to
                                // gifDisplay.
                                if (imgElements.size() > 0) {
                                    node.gifDisplay = imgElements.get(0)
                                            .attr("src");
                                }
                                pages.add(node);
                            }

                            // isLoadMore picks updateData or setData; the request was already
                            // finished above.
                            if (isLoadMore) {
                                duowanAdapter.updateData(pages);
                                duowanAdapter.notifyDataSetChanged();
                            } else {
                                duowanAdapter.setData(pages);
                                duowanAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // After the inherited handling, the pending action is ended and a toast is shown;
                // offset is unchanged, so the next load-more asks for the same position.
                super.onError(response);
                if (isLoadMore) {
                    loadMoreFinish();
                } else {
                    refreshFinish();
                }
                showToast("网络异常，请稍后再试.");
            }
        });
    }

    @Override
    protected Pair<Integer, Integer> setupConfig() {
        // Returns the same pair as the other list fragments; SimpleRefreshFragment receives it
        // through this override.
        return new Pair<>(2, 4);
    }

    @Override
    protected RecyclerView.Adapter setRecyclerViewAdapter() {
        duowanAdapter = new DuoWanAdapter();
        duowanAdapter.setItemHeight(getItemHeight());
        // Item clicks come back to this fragment's onItemClick.
        duowanAdapter.setOnItemClickListener(this);
        return duowanAdapter;
    }

    @Override
    public void onItemClick(View view, NodePage data) {
    }

}
