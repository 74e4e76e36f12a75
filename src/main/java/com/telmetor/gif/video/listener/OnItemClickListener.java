package com.telmetor.gif.video.listener;

import android.view.View;

/**
 * Receives the clicked row's view and the item bound to it.
 */
public interface OnItemClickListener<T> {
    void onItemClick(View view, T data);
}
