/*
 * Drives the detail screen for a local GIF through its share sheet. Before conversion, the video
 * row is refused with a toast, while the GIF row shares the file as image/gif. After Convert
 * finishes, the video row shares the MP4. tapShareRow reopens the sheet for every tap, because
 * each row tap must close it.
 */
package com.telmetor.gif.video;

import static com.telmetor.gif.video.AppHost.assertShared;
import static com.telmetor.gif.video.AppHost.local;
import static com.telmetor.gif.video.AppHost.openDetail;
import static com.telmetor.gif.video.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import com.telmetor.gif.video.core.StoragePaths;
import com.telmetor.gif.video.util.PathUtil;
import com.telmetor.giftovideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AvcEncoder;
import standin.GifFiles;

/** The root detail screen's share sheet; the flow it shares with the ui screen is in DetailScreensTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GIFDetailActivityTest {

    @Test
    public void shareSheetSharesTheGifAndTheVideoOnceConverted() throws Exception {
        // Installed first so that the later Convert step has an H.264 encoder to write with on the
        // host.
        AvcEncoder.install();
        // Written as 16×16 with two frames.
        File gif = GifFiles.write(new File(Environment.getExternalStorageDirectory(), "s.gif"), 16, 16, 2);
        Activity activity = openDetail(true, local(gif));
        // Sharing the video before any conversion exists must only show the toast below, and the
        // sheet still closes.
        tapShareRow(activity, R.id.video);
        assertEquals("需要先转换GIF为视频", ShadowToast.getTextOfLatestToast());
        tapShareRow(activity, R.id.gif);
        assertShared(activity, "image/gif", gif);

        activity.findViewById(R.id.convert).performClick();
        // The Play button becoming enabled is taken as the sign that conversion has finished.
        runUntil(activity.findViewById(R.id.play)::isEnabled);
        tapShareRow(activity, R.id.video);
        // The MP4 is named from the GIF's resolved absolute path plus ".mp4" under VIDEO_DIR, not
        // from the file name "s.gif".
        assertShared(activity, "video/*", new File(StoragePaths.VIDEO_DIR, PathUtil.resolvePath(gif.getAbsolutePath()) + ".mp4"));
    }

    /**
     * Opens the share sheet, taps one row and checks that the tap alone dismisses the sheet.
     */
    private static void tapShareRow(Activity activity, int row) {
        activity.findViewById(R.id.share).performClick();
        // The latest dialog is the sheet that the Share click just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(row).performClick();
        assertFalse(sheet.isShowing());
    }
}
