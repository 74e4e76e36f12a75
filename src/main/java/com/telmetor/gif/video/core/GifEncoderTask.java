/*
 * Runs the GIF-to-MP4 conversion on a worker thread, then tells the listener the outcome on the
 * main thread.
 */
package com.telmetor.gif.video.core;

import android.os.AsyncTask;

import com.telmetor.gif.video.bean.GIF2VideoParams;
import com.telmetor.gif.video.callback.OnConvertStatusListener;
import com.telmetor.gif.video.test.GifToVideoEncoder;

import java.io.File;

/**
 * Converts a GIF to an MP4 off the main thread; reports 100 once the video file is written, or
 * failure.
 */
public class GifEncoderTask extends AsyncTask<GIF2VideoParams, Integer, Boolean> {
    private OnConvertStatusListener mListener;

    public void setListener(OnConvertStatusListener listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(GIF2VideoParams... params) {
        // Only the first params entry is used, and its output path names the file that success is
        // judged by.
        File video = new File(params[0].outputVideoPath);
        try {
            // Constructing the encoder is the whole conversion here, and the object is not kept;
            // any exception it throws counts as failure.
            new GifToVideoEncoder(params[0].gifPath, video);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A missing file has length 0, so success means only that the output exists and holds at
        // least one byte.
        return video.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean written) {
        // With no listener set, the result is dropped.
        if (mListener == null) {
            return;
        }
        if (written) {
            mListener.onProgress(100);
        } else {
            mListener.onFailed();
        }
    }
}
