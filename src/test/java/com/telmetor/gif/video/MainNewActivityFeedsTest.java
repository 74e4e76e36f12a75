/*
 * Exercises the three web feeds on MainNewActivity's pager items 1 to 3 (GXGFragment, HNFragment,
 * GiphyFragment). It covers paging by scrolling to the end, building detail info or a page intent
 * from a row, and retrying a page that failed offline. It also checks that a failed refresh keeps
 * the list, and that an offline feed stops its spinner or says so. onTab() opens the screen with
 * permissions granted and moves the pager.
 */
package com.telmetor.gif.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.bean.page.PageType;
import com.telmetor.gif.video.ui.GXGFragment;
import com.telmetor.gif.video.ui.GiphyFragment;
import com.telmetor.gif.video.ui.HNFragment;
import com.telmetor.giftovideo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web feeds in the main screen's tabs: Funny GIF, Popular and Giphy.
 */
public class MainNewActivityFeedsTest extends FeedTest {

    private static MainNewActivity onTab(int tab) {
        MainNewActivity activity = granted(MainNewActivity.class);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(tab);
        return activity;
    }

    @Test
    public void funnyGifPagesOnAndOpensTheDetail() throws Exception {
        MainNewActivity activity = onTab(1);
        RecyclerView list = fragment(activity, GXGFragment.class).getRecyclerView();
        // Pages arrive ten rows at a time: 11, 21, 31.
        awaitCount(list, 11);
        toEnd(list);
        awaitCount(list, 21);
        toEnd(list);
        awaitCount(list, 31);

        // Row 29 maps to g39, whose display URL is the .th.gif thumbnail and whose download URL is
        // the plain .gif.
        GIFDetailInfo info = detail(activity, list, 29, GIFDetailActivity.class);
        assertEquals("http://www.gaoxiaogif.com/g39.th.gif", info.gifDisplayUrl);
        assertEquals("http://www.gaoxiaogif.com/g39.gif", info.gifDownloadUrl);
    }

    @Test
    public void funnyGifLoadsTheSamePageAgainAfterAFailedOneAndMoreAfterTheLast() throws Exception {
        GXGFragment feed = fragment(onTab(1), GXGFragment.class);
        RecyclerView list = feed.getRecyclerView();
        awaitCount(list, 11);
        offline();
        // The scroll offline fails, and settle() lets that failure finish before the network
        // returns.
        toEnd(list);
        settle();
        online();
        // The retried scroll must fetch the same second page: row 10 is "g20", so no page was
        // skipped.
        toEndAgain(list);
        awaitCount(list, 21);
        assertEquals("g20", caption(list, 10));

        toEnd(list);
        awaitCount(list, 31);
        // A scroll past the last page loads nothing. Refresh must then reset to 11 rows, and
        // paging must work again from there.
        toEnd(list);
        settle();
        feed.onRefresh();
        awaitCount(list, 11);
        toEndAgain(list);
        awaitCount(list, 21);
    }

    @Test
    public void popularKeepsItsListAndPageWhenOffline() throws Exception {
        HNFragment feed = fragment(onTab(2), HNFragment.class);
        RecyclerView list = feed.getRecyclerView();
        awaitCount(list, 11);
        offline();
        // Offline, refresh must toast and keep all 11 rows rather than clearing the list.
        feed.onRefresh();
        awaitToast("网络异常，请稍后再试.");
        assertEquals(11, list.getAdapter().getItemCount());
        toEnd(list);
        // The failed load-more adds a second toast.
        await(() -> ShadowToast.shownToastCount() == 2);
        online();
        toEndAgain(list);
        awaitCount(list, 21);
        // The failed load did not advance the page, so the next one still starts at "g20" on row
        // 10.
        assertEquals("g20", caption(list, 10));
    }

    @Test
    public void popularShowsCaptionedCardsThatOpenTheirPage() throws Exception {
        MainNewActivity activity = onTab(2);
        RecyclerView list = fragment(activity, HNFragment.class).getRecyclerView();
        awaitCount(list, 11);
        toEnd(list);
        awaitCount(list, 21);
        // Row 11 carries "g21".
        assertEquals("g21", caption(list, 11));

        // Tapping a Popular card opens OnePageActivity rather than the detail screen, passing the
        // card's article link and PageType.HN.
        Intent page = tap(activity, list, 11, OnePageActivity.class);
        assertEquals("http://hnbang.com/archives/11.html", page.getStringExtra("link"));
        assertEquals(PageType.HN, page.getIntExtra("type", -1));
    }

    @Test
    public void giphyShowsTheBadgeThenTrendingGifs() throws Exception {
        MainNewActivity activity = onTab(3);
        GiphyFragment feed = fragment(activity, GiphyFragment.class);
        RecyclerView list = feed.getRecyclerView();
        // Row 0 is the badge, which opens a dialog when tapped, so the first load shows 26 rows.
        awaitCount(list, 26);
        item(list, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Giphy rows open the ui package's GIFDetailActivity; row 25 maps to g34.
        GIFDetailInfo info = detail(activity, list, 25, com.telmetor.gif.video.ui.GIFDetailActivity.class);
        assertEquals("http://media.giphy.com/g34.th.gif", info.gifDisplayUrl);
        assertEquals("http://media.giphy.com/g34.gif", info.gifDownloadUrl);
        toEnd(list);
        awaitCount(list, 31);

        // Refresh resets to 26 rows, and one more scroll returns to 31 with row 30 as g39.
        feed.onRefresh();
        awaitCount(list, 26);
        toEndAgain(list);
        awaitCount(list, 31);
        assertEquals("http://media.giphy.com/g39.gif", detail(activity, list, 30, com.telmetor.gif.video.ui.GIFDetailActivity.class).gifDownloadUrl);
    }

    @Test
    public void offlineFeedsStopTheirSpinnerOrSaySo() throws Exception {
        // Offline before the screen opens: the Funny GIF feed must stop its spinner.
        offline();
        MainNewActivity activity = onTab(1);
        awaitSpinnerGone(fragment(activity, GXGFragment.class));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
        awaitToast("Network error, Please try later");
    }
}
