package com.telmetor.gif.video;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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
        await(() -> image.getDrawable() instanceof GifDrawable);

        String url = "http://xx.yzz.cn/g10.gif";
        File file = new File(feed.getActivity().getFilesDir(), PathUtil.resolvePath(url) + ".gif");
        assertEquals(file.getAbsolutePath(), detail(feed.getActivity(), list, 0, GIFDetailActivity.class).sdPath);
    }

    @Test
    public void offlineStopsTheSpinner() throws Exception {
        offline();
        awaitSpinnerGone(funnyTab());
    }
}
