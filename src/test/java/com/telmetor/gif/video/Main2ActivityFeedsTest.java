/*
 * Tests the Yyz feed on pager item 1 of Main2Activity. Rows must show decoded GIFs, and a tap must
 * open the detail screen with the downloaded file's path. Rebinding during slow downloads must
 * leave each row on its own GIF, and an empty or offline site must stop the spinner. funnyTab()
 * opens the screen with permissions granted, selects that page and returns its fragment.
 */
package com.telmetor.gif.video;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.telmetor.gif.video.ui.GIFDetailActivity;
import com.telmetor.gif.video.ui.Main2Activity;
import com.telmetor.gif.video.ui.YyzFragment;
import com.telmetor.gif.video.util.PathUtil;
import com.telmetor.giftovideo.R;

import org.junit.Test;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The second main screen's Funny tab: the Yyz feed.
 */
public class Main2ActivityFeedsTest extends FeedTest {

    private YyzFragment funnyTab() {
        Main2Activity activity = granted(Main2Activity.class);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        return fragment(activity, YyzFragment.class);
    }

    @Test
    public void listsEveryLinkedPagesGifsAndOpensTheDownloadedFile() throws Exception {
        YyzFragment feed = funnyTab();
        RecyclerView list = feed.getRecyclerView();
        awaitCount(list, 30);
        ImageView image = item(list, 0).findViewById(R.id.gifImageView);
        // Waits until the first row's image has been replaced by an animated GifDrawable.
        await(() -> image.getDrawable() instanceof GifDrawable);
        // no caption, so no caption strip
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.layout_desc).getVisibility());

        String url = "http://xx.yzz.cn/g10.gif";
        // The local copy is named from the resolved URL plus ".gif" under the app's files
        // directory.
        File file = new File(feed.getActivity().getFilesDir(), PathUtil.resolvePath(url) + ".gif");
        assertEquals(file.getAbsolutePath(), detail(feed.getActivity(), list, 0, GIFDetailActivity.class).sdPath);
    }

    /** Rebinding rows while their downloads run must not leave any row blank, spinning or on another GIF. */
    @Test
    public void everyRowShowsItsOwnGifOnceSlowDownloadsEnd() throws Exception {
        // Delays every GIF answer by 500 ms, so rows are rebound while their downloads are still
        // running.
        server.answerGifsAfter(500);
        RecyclerView list = funnyTab().getRecyclerView();
        awaitCount(list, 30);
        // Waits until no attached row still shows its loading indicator.
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.findViewById(R.id.loading).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.gifImageView);
            // The tag holds the URL the row was last bound to.
            String url = (String) image.getTag();
            int width = Integer.parseInt(url.substring(url.lastIndexOf("/g") + 2, url.length() - 4));
            assertEquals(url, width, image.getDrawable().getIntrinsicWidth());
        }
    }

    @Test
    public void emptyOrOfflineSiteStopsTheSpinner() throws Exception {
        // Deleting every served GIF leaves the site with nothing to list.
        for (File gif : server.gifs()) {
            gif.delete();
        }
        awaitSpinnerGone(funnyTab());
        // A freshly opened tab must also stop its spinner once the network is off.
        offline();
        awaitSpinnerGone(funnyTab());
    }
}
