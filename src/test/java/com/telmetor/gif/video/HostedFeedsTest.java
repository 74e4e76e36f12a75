/*
 * Hosts the DuoWan and gif5 feed fragments in a bare FragmentActivity and checks their paging, end
 * of feed, refresh, detail info and offline behaviour. show() attaches a feed and marks it
 * user-visible, as a selected tab would be. The inherited FeedTest helpers then wait on row
 * counts, toasts and the spinner.
 */
package com.telmetor.gif.video;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.ui.DuoWanFragment;
import com.telmetor.gif.video.ui.Gif5Fragment;
import com.telmetor.gif.video.ui.base.SimpleRefreshFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The DuoWan and gif5 feeds, which no screen hosts: each is attached to a plain activity and shown.
 */
public class HostedFeedsTest extends FeedTest {

    private static RecyclerView show(SimpleRefreshFragment feed) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow makes the fragment's view exist before getRecyclerView() is read on the next
        // lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        feed.setUserVisibleHint(true);
        return feed.getRecyclerView();
    }

    @Test
    public void duoWanPagesByTheServersOffsetAndToastsAtTheEndOrOffline() throws Exception {
        DuoWanFragment feed = new DuoWanFragment();
        RecyclerView list = show(feed);
        // Each scroll to the end adds ten rows: 11, then 21, then 31.
        awaitCount(list, 11);
        toEnd(list);
        awaitCount(list, 21);
        toEnd(list);
        awaitCount(list, 31);
        // Row 29, on the third page, must carry caption "g39".
        assertEquals("g39", caption(list, 29));
        toEnd(list);
        // A further scroll past the third page yields the parse-error toast instead of rows.
        awaitToast("数据解析异常，请反馈.");
        // Refresh must restart from the first page (11 rows), and the next scroll must fetch the
        // second page again (21).
        feed.onRefresh();
        awaitCount(list, 11);
        toEndAgain(list);
        awaitCount(list, 21);

        // Offline, a refresh must report the network-error toast.
        offline();
        feed.onRefresh();
        awaitToast("网络异常，请稍后再试.");
    }

    @Test
    public void gif5TakesEachGifFromItsThumbnailOpensTheDetailAndStopsOffline() throws Exception {
        Gif5Fragment feed = new Gif5Fragment();
        RecyclerView list = show(feed);
        // This feed's first page already fills 21 rows, and one scroll brings it to 31.
        awaitCount(list, 21);
        toEnd(list);
        awaitCount(list, 31);

        // The download URL is the thumbnail URL with ".th" dropped: g39.th.gif becomes g39.gif.
        GIFDetailInfo info = detail(feed.getActivity(), list, 29, GIFDetailActivity.class);
        assertEquals("http://img.gif5.th/g39.th.gif", info.gifDisplayUrl);
        assertEquals("http://img.gif5.th/g39.gif", info.gifDownloadUrl);

        offline();
        // Offline, an automatic refresh must still end with the swipe spinner stopped.
        feed.autoRefresh();
        await(() -> !feed.getSwipeRefreshLayout().isRefreshing());
    }
}
