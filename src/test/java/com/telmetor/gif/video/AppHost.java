package com.telmetor.gif.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.util.FileProviderUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the detail tests share: opening a screen as a caller does, waiting, share checks. */
public final class AppHost {

    private AppHost() {
    }

    /** Lets background work and the main looper (with its clock) run until done holds, 10 s at most. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Opens the root detail screen (GIFDetailActivity.start) or the ui one (newGIFDetailActivity). */
    public static Activity openDetail(boolean root, GIFDetailInfo info) throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        if (root) {
            GIFDetailActivity.start(caller, info);
        } else {
            com.telmetor.gif.video.ui.GIFDetailActivity.newGIFDetailActivity(caller, info);
        }
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static GIFDetailInfo local(File gif) {
        GIFDetailInfo info = new GIFDetailInfo();
        info.sdPath = gif.getAbsolutePath();
        return info;
    }

    /** The activity's last started intent is a share chooser offering the file with the type. */
    public static void assertShared(Activity activity, String type, File file) {
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(FileProviderUtils.getFileUri(activity, file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
