/*
 * Opens GIFDetailActivity on a local GIF through AppHost and waits for its ad request to fail. It
 * checks that sharing before conversion only shows a toast. It then converts, shares the resulting
 * mp4, and sends it with shareWeChatVideo to a chat activity that is registered and then to one
 * that is not.
 */
package com.telmetor.gif.video.ui;

import static com.telmetor.gif.video.AppHost.assertShared;
import static com.telmetor.gif.video.AppHost.local;
import static com.telmetor.gif.video.AppHost.openDetail;
import static com.telmetor.gif.video.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;

import com.telmetor.gif.video.core.StoragePaths;
import com.telmetor.gif.video.util.FileProviderUtils;
import com.telmetor.gif.video.util.PathUtil;
import com.telmetor.giftovideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AvcEncoder;
import standin.GifFiles;

/** The ui detail screen's own parts; the flow it shares with the root screen is in DetailScreensTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GIFDetailActivityTest {

    @Test
    public void asksForAnAdAndSharesTheConvertedVideo() throws Exception {
        AvcEncoder.install();
        // A 16x16, two-frame GIF on external storage, which the screen opens as a local file.
        File gif = GifFiles.write(new File(Environment.getExternalStorageDirectory(), "u.gif"), 16, 16, 2);
        GIFDetailActivity activity = (GIFDetailActivity) openDetail(false, local(gif));
        // The AdView answers loadAd with a posted no-fill failure, so this log line shows the ad
        // was asked for and answered before any button is pressed.
        runUntil(() -> ShadowLog.getLogsForTag("GIFDetailActivity").stream()
                .anyMatch(log -> log.msg.startsWith("onAdFailedToLoad")));
        View share = activity.findViewById(R.id.share);
        share.performClick();
        // With no video converted yet, share only raises this toast.
        assertEquals("需要先转换GIF为视频", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.convert).performClick();
        // Conversion does not finish within the click; the play button turning enabled is taken as
        // the sign the video exists.
        runUntil(activity.findViewById(R.id.play)::isEnabled);
        // The expected output sits in VIDEO_DIR, named from PathUtil.resolvePath of the GIF's
        // absolute path plus ".mp4".
        File mp4 = new File(StoragePaths.VIDEO_DIR, PathUtil.resolvePath(gif.getAbsolutePath()) + ".mp4");
        share.performClick();
        assertShared(activity, "video/*", mp4);

        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        IntentFilter receives = new IntentFilter(Intent.ACTION_SEND, "video/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chat, receives);
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device, so the absent package below fails as it would there.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.shareWeChatVideo(activity, mp4, chat.getPackageName(), chat.getClassName());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        // The video goes out as the FileProvider uri of the mp4, not as a file path.
        assertEquals(FileProviderUtils.getFileUri(activity, mp4), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.shareWeChatVideo(activity, mp4, "com.example.absent", "com.example.absent.ShareActivity");
        // An uninstalled target ends in this toast rather than a started activity.
        assertEquals("未检测到客户端", ShadowToast.getTextOfLatestToast());
    }
}
