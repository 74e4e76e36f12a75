package com.telmetor.gif.video.core;

import android.content.Context;
import android.os.Environment;

/**
 * Where the app keeps downloaded GIFs (its files folder) and the videos it makes (external storage).
 */
public class StoragePaths {
    public static final String VIDEO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GifToVideo";

    public static String getInternalDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
