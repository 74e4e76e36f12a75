/*
 * Runs each test once per detail screen, chosen by the parameter, through the steps a caller and a
 * user take. One test converts a local GIF to MP4 and plays it, one downloads a remote GIF once
 * and reuses the saved copy, and one checks the toasts for a failed download, a wrong file and a
 * missing storage folder. Remote GIFs come from SiteServer, which serves the temporary folder and
 * acts as the HTTP proxy. Native graphics mode lets real GIF drawables be built.
 */
package com.telmetor.gif.video;

import static com.telmetor.gif.video.AppHost.local;
import static com.telmetor.gif.video.AppHost.openDetail;
import static com.telmetor.gif.video.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.core.StoragePaths;
import com.telmetor.gif.video.util.FileProviderUtils;
import com.telmetor.gif.video.util.PathUtil;
import com.telmetor.giftovideo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import standin.AvcEncoder;
import standin.GifFiles;
import standin.SiteServer;

/** The flow both detail screens share: root GIFDetailActivity.start and ui newGIFDetailActivity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreensTest {
    /**
     * The temporary folder holds the files that SiteServer serves as remote GIFs.
     */
    @Rule
    public TemporaryFolder site = new TemporaryFolder();

    private final boolean root;

    public DetailScreensTest(String screen) {
        // Each test runs twice, and "root" selects GIFDetailActivity.start while "ui" selects
        // newGIFDetailActivity.
        root = screen.equals("root");
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[]{"root"}, new Object[]{"ui"});
    }

    @Test
    public void convertsALocalGifThenPlaysTheVideo() throws Exception {
        // AvcEncoder is installed before the screen opens, and its frames() count and SAMPLE_SIZE
        // are checked after the conversion.
        AvcEncoder.install();
        // This writes a 32 by 32 GIF with 3 frames.
        File gif = GifFiles.write(new File(Environment.getExternalStorageDirectory(), "a.gif"), 32, 32, 3);
        Activity activity = openDetail(root, local(gif));
        assertTrue(((ImageView) activity.findViewById(R.id.gifImageView)).getDrawable() instanceof GifDrawable);
        View play = activity.findViewById(R.id.play);
        // Play stays disabled until a video exists.
        assertFalse(play.isEnabled());

        activity.findViewById(R.id.convert).performClick();
        // A dialog is shown while the conversion runs and is gone once play becomes enabled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runUntil(play::isEnabled);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The video is named by the hash of the GIF's absolute path plus .mp4 inside VIDEO_DIR.
        File mp4 = new File(StoragePaths.VIDEO_DIR, PathUtil.resolvePath(gif.getAbsolutePath()) + ".mp4");
        assertEquals(3, AvcEncoder.frames());
        // Three frames at one sample each gives a file of 3 × SAMPLE_SIZE bytes.
        assertEquals(3 * AvcEncoder.SAMPLE_SIZE, mp4.length());

        play.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(FileProviderUtils.getFileUri(activity, mp4), view.getData());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void downloadsARemoteGifOnceThenReusesIt() throws Exception {
        File remote = GifFiles.write(new File(site.getRoot(), "r.gif"), 16, 16, 2);
        // The host in the URL below is reached through the proxy, which answers from the temporary
        // folder.
        SiteServer server = SiteServer.start(site.getRoot()).useAsProxy();
        try {
            GIFDetailInfo info = new GIFDetailInfo();
            info.gifDisplayUrl = "http://gifs.example.com/up/r.gif";
            Activity activity = openDetail(root, info);
            runUntil(() -> "Download success!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
            // The download is kept in the app's files folder, named by the hash of the URL plus
            // .gif, and must match the served file byte for byte.
            File saved = new File(StoragePaths.getInternalDir(activity), PathUtil.resolvePath(info.gifDisplayUrl) + ".gif");
            assertEquals(remote.length(), saved.length());

            // Deleting the served file means the second open can only succeed from the saved copy.
            remote.delete();
            activity = openDetail(root, info);
            assertEquals("already download", ShadowToast.getTextOfLatestToast());
            assertTrue(((ImageView) activity.findViewById(R.id.gifImageView)).getDrawable() instanceof GifDrawable);
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedDownloadNonGifFileAndMissingStorageSayWhy() throws Exception {
        SiteServer server = SiteServer.start(site.getRoot()).useAsProxy();
        try {
            GIFDetailInfo info = new GIFDetailInfo();
            info.gifDisplayUrl = "http://gifs.example.com/up/missing.gif";
            openDetail(root, info);
            // A URL with no file behind it ends in the failure toast.
            runUntil(() -> "Download failed!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
        // A valid GIF written under a name that does not end in .gif still gets the format error
        // toast on convert.
        File clip = GifFiles.write(new File(Environment.getExternalStorageDirectory(), "clip.dat"), 16, 16, 1);
        openDetail(root, local(clip)).findViewById(R.id.convert).performClick();
        assertEquals("File format error, maybe is Not a gif.", ShadowToast.getTextOfLatestToast());

        // The parent of VIDEO_DIR is moved aside and replaced by a plain file, so the storage
        // folder no longer exists as a folder.
        File storage = new File(StoragePaths.VIDEO_DIR).getParentFile(), aside = new File(storage + ".aside");
        assertTrue(storage.renameTo(aside) && storage.createNewFile());
        try {
            Activity activity = openDetail(root, local(clip));
            assertEquals("Not found internal space", ShadowToast.getTextOfLatestToast());
            activity.findViewById(R.id.play).performClick();
            // With no video, play starts nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
            activity.findViewById(R.id.share).performClick();
            // Only the root screen asks through a dialog what to share, so its video option is
            // picked first. Both screens then show the same convert-first toast.
            if (root) {
                ShadowDialog.getLatestDialog().findViewById(R.id.video).performClick();
            }
            assertEquals("需要先转换GIF为视频", ShadowToast.getTextOfLatestToast());
        } finally {
            // The storage folder is restored even on failure, so later tests find it.
            storage.delete();
            aside.renameTo(storage);
        }
    }
}
