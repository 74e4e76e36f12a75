package com.telmetor.gif.video;

import static com.telmetor.gif.video.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.telmetor.gif.video.util.FileProviderUtils;
import com.telmetor.giftovideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import pl.droidsonroids.gif.GifDrawable;
import standin.AvcEncoder;
import standin.GifFiles;
import standin.MediaIndex;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final File sd = Environment.getExternalStorageDirectory();
    /**
     * Field initialisers run in order, so the media index over external storage is installed
     * before the activity is set up.
     */
    private final MediaIndex index = MediaIndex.install(sd);
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final ImageView image = activity.findViewById(R.id.imageView);

    @Test
    public void picksAGifShowsItAndConvertsItToAnMp4() throws Exception {
        AvcEncoder.install();
        // A 32×32, two-frame GIF, handed over through the index's content URI.
        pick(index.uri(GifFiles.write(new File(sd, "Pictures/p.gif"), 32, 32, 2)));
        assertTrue(image.getDrawable() instanceof GifDrawable);

        activity.findViewById(R.id.bt_action).performClick();
        runUntil(() -> {
            // Matches names such as a123.mp4 directly in the storage root.
            File[] videos = sd.listFiles((dir, name) -> name.matches("a\\d+\\.mp4"));
            // Two frames at SAMPLE_SIZE bytes each. Waiting for the full length also waits for
            // writing to finish, not just for the file to appear.
            return videos.length == 1 && videos[0].length() == 2 * AvcEncoder.SAMPLE_SIZE;
        });
        // One encoder frame per GIF frame.
        assertEquals(2, AvcEncoder.frames());
    }

    @Test
    public void showsAnotherImageAsAStillAndRejectsAnUnreadableOne() throws Exception {
        File png = new File(sd, "Pictures/still.png");
        png.getParentFile().mkdirs();
        // A plain 8×8 RGB PNG, which must be shown as a still BitmapDrawable.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        pick(index.uri(png));
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        File junk = new File(sd, "Pictures/junk.gif");
        // Three bytes that are not an image, behind a .gif name, must be rejected with the
        // format-error toast.
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        pick(index.uri(junk));
        assertEquals("图片格式错误", ShadowToast.getTextOfLatestToast());

        // a FileProvider's Uri has no file path column
        pick(FileProviderUtils.getFileUri(activity, junk));
        // This toast differs from the unreadable-format one above.
        assertEquals("空", ShadowToast.getTextOfLatestToast());
    }

    /** Taps Add and answers the pick intent with the file's URI, as a picker does. */
    private void pick(Uri uri) {
        activity.findViewById(R.id.bt_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The request code the activity uses for picking, which receiveResult below must match.
        assertEquals(4001, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Answers with RESULT_OK and the URI as data, as a picker app would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
