/*
 * Queries MediaStore on a worker thread for GIF images, newest first, and builds one GifImage per
 * row. It then hands the list to the listener on the main thread. Call setListener before execute,
 * or the list is discarded.
 */
package com.telmetor.gif.video.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.telmetor.gif.video.bean.GifImage;
import com.telmetor.gif.video.callback.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's GIF images from MediaStore, newest first, off the main thread.
 */
public class GifQueryTask extends AsyncTask<Void, Integer, List<GifImage>> {
    /**
     * The cursor reads these columns by position, so this order must match the indexes 0 to 3 used
     * below.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    private ContentResolver mResolver;
    private TaskListener<List<GifImage>> mListener;

    public GifQueryTask(ContentResolver resolver) {
        mResolver = resolver;
    }

    public void setListener(TaskListener<List<GifImage>> listener) {
        mListener = listener;
    }

    @Override
    protected List<GifImage> doInBackground(Void... voids) {
        List<GifImage> images = new ArrayList<>();
        // Selects only rows whose MIME type is image/gif and sorts them by modification time,
        // descending.
        Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields an empty list rather than null, so the listener always gets a list.
        if (cursor == null) {
            return images;
        }
        try {
            while (cursor.moveToNext()) {
                // The arguments go in column order: display name, file path, size, then date
                // modified.
                images.add(new GifImage(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            cursor.close();
        }
        return images;
    }

    @Override
    protected void onPostExecute(List<GifImage> images) {
        if (mListener != null) {
            mListener.onFinish(images);
        }
    }
}
