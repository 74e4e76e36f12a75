package com.telmetor.gif.video.ui.presenter;

import static com.telmetor.gif.video.AppHost.assertShared;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.GifFiles;

@RunWith(RobolectricTestRunner.class)
public class GIFDetailPresenterTest {

    @Test
    public void sharesTheGifAndTheVideoAndSavesTheGifToPictures() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GIFDetailPresenter presenter = new GIFDetailPresenter(activity);
        // A one-frame GIF in the app's private files folder, so saving it must copy it out to
        // Pictures.
        File gif = GifFiles.write(new File(activity.getFilesDir(), "p.gif"), 16, 16, 1);
        File video = new File(Environment.getExternalStorageDirectory(), "p.mp4");
        // The video is only shared, never decoded, so three zero bytes are enough.
        Files.write(video.toPath(), new byte[3]);
        presenter.shareGIF(gif.getPath());
        assertShared(activity, "image/gif", gif);
        presenter.shareVideo(video.getPath());
        assertShared(activity, "video/*", video);

        presenter.saveGifToGallery(gif.getPath());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.gif");
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(saved.toPath()));
        // The scanner received exactly one path: the copy, not the source.
        assertEquals(Collections.singleton(saved.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void keepsAGifAlreadyInPicturesAndSavesNothingForAMissingOne() throws Exception {
        GIFDetailPresenter presenter = new GIFDetailPresenter(Robolectric.setupActivity(Activity.class));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A GIF that already lives in Pictures, under the name a save would give it.
        File gif = GifFiles.write(new File(pictures, "in.gif"), 16, 16, 1);
        byte[] bytes = Files.readAllBytes(gif.toPath());
        presenter.saveGifToGallery(gif.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(gif.toPath()));
        // The file is rewritten byte for byte the same, and is still passed to the scanner.
        assertEquals(Collections.singleton(gif.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());

        // A path that was never written; saving it must not leave a file of that name in Pictures.
        presenter.saveGifToGallery(new File(gif.getParentFile().getParentFile(), "gone.gif").getPath());
        assertFalse(new File(pictures, "gone.gif").exists());
    }
}
