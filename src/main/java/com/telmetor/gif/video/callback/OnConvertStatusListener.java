package com.telmetor.gif.video.callback;

/**
 * Reports that a conversion started, then its progress as a percent, or that it failed.
 */
public interface OnConvertStatusListener {
    default void onStart() {
    }
    void onProgress(int percent);
    void onFailed();
}
