/*
 * Fetches one web page, scrapes GIF preview images and their captions from it and lists them in a
 * RecyclerView; tapping an item opens GIFDetailActivity. The link and a page type come from the
 * launching intent. onCreate validates them, sets up the list and turns the refresh indicator on,
 * and each refresh starts a new PageLoadTask. The task fetches and parses the page in the
 * background and hands the list back through a weak reference. An empty result closes the screen.
 */
package com.telmetor.gif.video;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.bean.PreviewGIFDetail;
import com.telmetor.gif.video.core.HttpConfig;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.gif.video.ui.adapter.YzzAdapter;
import com.telmetor.giftovideo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import telmetor.android.common.utils.DisplayUtils;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OnePageActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Chooses the parsing rule in PageLoadTask. It is -1 when the extra is missing, which onCreate
     * rejects.
     */
    private int pageType;
    private String link;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private YzzAdapter adapter;


    public static void start(Activity activity, String link, int type) {
        Intent intent = new Intent(activity, OnePageActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Turns the spinner on by hand, because calling onRefresh directly does not show it.
     */
    public void loadData() {
        refreshLayout.setRefreshing(true);
        onRefresh();
    }


    /**
     * Runs on the main thread from onPostExecute. Any empty list shows an error toast and closes
     * the screen, whether it came from a failed fetch or from a type with no parser.
     */
    public void showResults(ArrayList<PreviewGIFDetail> results) {
        refreshLayout.setRefreshing(false);
        if (results != null && results.size() > 0) {
            adapter.setData(new ArrayList<GIFDetailInfo>(results));
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_detail);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        pageType = intent.getIntExtra("type", -1);
        link = intent.getStringExtra("link");

        // A missing link or type ends the screen before any view or task is set up.
        if (TextUtils.isEmpty(link) || pageType < 0) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int screenHeight = DisplayUtils.getScreenSize(this).second;
        adapter = new YzzAdapter();
        recyclerView.setAdapter(adapter);

        // Each item is two fifths of the screen height; for example, a 1920 px screen gives 768 px
        // items.
        adapter.setItemHeight((int) (screenHeight * 1.0f * 2 / 5));

        adapter.setOnItemClickListener(new OnDetailClickListener() {
            @Override
            public void onClick2Detail(GIFDetailInfo detailInfo) {
                GIFDetailActivity.start(OnePageActivity.this, detailInfo);
            }
        });

        refreshLayout.setOnRefreshListener(this);
        loadData();
    }

    @Override
    public void onRefresh() {
        // The type is passed as a string because all AsyncTask params share one type. Each refresh
        // starts its own independent task.
        new PageLoadTask(this).execute(link, String.valueOf(pageType));
    }

    private static class PageLoadTask extends AsyncTask<String, Void, ArrayList<PreviewGIFDetail>> {
        /**
         * Held weakly so a running fetch does not keep a closed activity alive.
         */
        private WeakReference<OnePageActivity> activityRef;

        PageLoadTask(OnePageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Only type 1 has a parser. It walks the paragraphs of the first article-content element
         * and makes one entry for each paragraph that holds an img, using that image's src. Any
         * exception, such as a network failure or a non-numeric type, is swallowed, and the
         * entries collected so far are returned.
         */
        protected ArrayList<PreviewGIFDetail> parsePreviews(String... params) {
            String link = params[0];
            String type = params[1];
            ArrayList<PreviewGIFDetail> results = new ArrayList<>();
            try {
                Connection connect = Jsoup.connect(link);
                connect.userAgent(HttpConfig.getInstance().getUserAgent());
                Document document = connect.get();
                if (document == null) return results;
                switch (Integer.valueOf(type)) {
                    case 1:
                        Elements articleContent = document.getElementsByClass("article-content");
                        if (articleContent != null && articleContent.size() > 0) {
                            Element element = articleContent.get(0);

                            Elements elements = element.select("p");
                            if (elements != null && elements.size() > 0) {
                                int size = elements.size();
                                for (int i = 0; i < size; i++) {
                                    Element ele = elements.get(i);
                                    Elements images = ele.select("img");
                                    if (images == null || images.size() == 0) {
                                        continue;
                                    }
                                    PreviewGIFDetail detailInfo = new PreviewGIFDetail();

                                    String src = images.get(0).attr("src");

                                    detailInfo.gifDisplayUrl = src;
                                    // the paragraph before the image holds its description
                                    int descIndex = i - 1;
                                    // For the first paragraph i - 1 is -1, which leaves desc
                                    // unset. The paragraph before may itself hold an image; its
                                    // text is still used as is.
                                    if (descIndex >= 0 && descIndex < size) {
                                        Element descE = elements.get(descIndex);
                                        detailInfo.desc = descE.text();
                                    }
                                    // Drops entries whose first img has an empty src.
                                    if (!TextUtils.isEmpty(detailInfo.gifDisplayUrl)) {
                                        results.add(detailInfo);
                                    }
                                }
                            }
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        /**
         * Skips delivery if the activity is gone or finishing, so a late result cannot update or
         * close a dead screen.
         */
        protected void deliverResults(ArrayList<PreviewGIFDetail> results) {
            OnePageActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.showResults(results);
            }
        }

        @Override
        protected ArrayList<PreviewGIFDetail> doInBackground(String... params) {
            return parsePreviews(params);
        }

        @Override
        protected void onPostExecute(ArrayList<PreviewGIFDetail> results) {
            deliverResults(results);
        }
    }
}
