package com.telmetor.gif.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.ui.base.BaseRefreshFragment;
import com.telmetor.giftovideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.GifFiles;
import standin.SiteServer;

/**
 * The feeds' tests: every site is the site stand-in, made from 30 GIFs named g10 to g39; gN is N
 * pixels wide.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTest {
    protected SiteServer server;
    private final File folder = new File("target/feed-gifs");

    @Before
    public void serve() throws Exception {
        for (int i = 10; i < 40; i++) {
            GifFiles.write(new File(folder, "g" + i + ".gif"), i, 4, 2);
        }
        server = SiteServer.start(folder).useAsProxy();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The sites go away: from now on every request fails to connect. */
    protected void offline() {
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
    }

    /** The sites come back, serving the same GIFs. */
    protected void online() throws IOException {
        server = SiteServer.start(folder).useAsProxy();
    }

    /** Lets a request that has no sign of its end finish, and its answer reach the main looper. */
    protected static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a main screen for a user who has allowed the storage permissions. */
    protected static <T extends FragmentActivity> T granted(Class<T> type) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        T activity = Robolectric.setupActivity(type);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Lets the app's threads and the main looper run until done holds (at most 10 s). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        AppHost.runUntil(done);
    }

    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void awaitCount(RecyclerView list, int count) throws InterruptedException {
        await(() -> list.getAdapter().getItemCount() == count);
    }

    /** The refresh spinner (the refresh layout's circle) shrinks away. */
    protected static void awaitSpinnerGone(BaseRefreshFragment feed) throws InterruptedException {
        View spinner = feed.getSwipeRefreshLayout().getChildAt(1);
        await(() -> spinner.getScaleX() == 0);
    }

    /** The user flings the list to its end, which asks the feed for more. */
    protected static void toEnd(RecyclerView list) {
        list.fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The user scrolls back up and to the end again, which asks for more once again. */
    protected static void toEndAgain(RecyclerView list) {
        list.scrollToPosition(0);
        toEnd(list);
    }

    protected static View item(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String caption(RecyclerView list, int position) throws InterruptedException {
        return ((TextView) item(list, position).findViewById(R.id.desc)).getText().toString();
    }

    /** The user taps an item, which opens the screen; returns the Intent it gets. */
    protected static Intent tap(Activity activity, RecyclerView list, int position, Class<?> screen)
            throws InterruptedException {
        item(list, position).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The user taps an item, which opens a detail screen; returns what it shows. */
    protected static GIFDetailInfo detail(Activity activity, RecyclerView list, int position, Class<?> screen)
            throws InterruptedException {
        return (GIFDetailInfo) tap(activity, list, position, screen).getSerializableExtra("data");
    }
}
