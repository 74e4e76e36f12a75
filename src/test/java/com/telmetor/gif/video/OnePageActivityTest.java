/*
 * Opens OnePageActivity through its static start() and replays the intent it builds. An article
 * page must list its GIFs with captions. A null link, an unknown page type or an empty page must
 * finish the screen with a toast.
 */
package com.telmetor.gif.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.telmetor.gif.video.bean.PreviewGIFDetail;
import com.telmetor.gif.video.bean.page.PageType;
import com.telmetor.giftovideo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OnePageActivityTest extends FeedTest {

    private static OnePageActivity open(String link, int type) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // start() builds the intent, and the test relaunches with exactly those extras instead of
        // building its own.
        OnePageActivity.start(caller, link, type);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(OnePageActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheArticlesGifsWithCaptions() throws Exception {
        OnePageActivity page = open("http://hnbang.com/archives/28.html", PageType.HN);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // This article yields two rows.
        awaitCount(list, 2);

        // Rows here carry PreviewGIFDetail, whose desc holds the caption shown in the list.
        PreviewGIFDetail gif = (PreviewGIFDetail) detail(page, list, 1, GIFDetailActivity.class);
        assertEquals("http://hnbang.com/g39.gif", gif.gifDisplayUrl);
        assertEquals("g39", gif.desc);
    }

    @Test
    public void closesWithAToastOnABadLinkOrAnEmptyPage() throws Exception {
        // A null link is rejected during setup, before anything is fetched, so the screen is
        // already finishing.
        assertTrue(open(null, PageType.HN).isFinishing());
        awaitToast("参数错误");
        // An unknown type (-1) is rejected the same way, even with a valid link.
        assertTrue(open("http://hnbang.com/archives/1.html", -1).isFinishing());

        OnePageActivity page = open("http://hnbang.com/archives/30.html", PageType.HN);
        // An article with no GIFs finishes only once its load completes, so the test waits, and
        // the toast differs from the argument error.
        await(page::isFinishing);
        awaitToast("网络错误");
    }
}
