package com.telmetor.gif.video.callback;

/**
 * Reports that a conversion started, then its progress as a percent.
 */
public interface OnConvertStatusListener {
    void onStart();
    void onProgress(int percent);
}
