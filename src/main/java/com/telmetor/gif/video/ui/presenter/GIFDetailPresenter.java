package com.telmetor.gif.video.ui.presenter;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.telmetor.gif.video.util.VideoShareUtils;
import com.telmetor.giftovideo.R;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import telmetor.android.common.utils.ShareUtils;

/**
 * Presenter carrying out the save and share actions declared in IGIFDetailPresenter.
 */
public class GIFDetailPresenter implements IGIFDetailPresenter {
    private Activity mActivity;

    public GIFDetailPresenter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Copies the GIF into the public Pictures folder under its own name, then has the media
     * scanner index it. A failed copy is only logged.
     */
    @Override
    public void saveGifToGallery(final String filePath) {
        File source = new File(filePath);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File target = new File(dir, source.getName());
        dir.mkdirs();
        // A GIF already in Pictures is only indexed; the source opens first, so a missing one
        // leaves no file behind.
        if (!target.getAbsolutePath().equals(source.getAbsolutePath())) {
            try (Source in = Okio.source(source); BufferedSink sink = Okio.buffer(Okio.sink(target))) {
                sink.writeAll(in);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        MediaScannerConnection.scanFile(mActivity, new String[]{target.getAbsolutePath()}, new String[]{"image/gif"}, null);
    }


    @Override
    public void shareGIF(String filePath){
        ShareUtils.shareImage(mActivity, mActivity.getString(R.string.share_gif), filePath);
    }


    @Override
    public void shareVideo(String filePath) {
        VideoShareUtils.shareVideo(mActivity, new File(filePath));
    }

}
