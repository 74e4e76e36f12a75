/*
 * Holds the GIF view, description container and description text of one list row, looked up once
 * per inflated row so several adapters can bind data to them without repeating the lookups.
 */
package com.telmetor.gif.video.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmetor.giftovideo.R;

import pl.droidsonroids.gif.GifImageView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    public TextView descView;

    public GifImageView gifImageView;

    public ViewGroup layoutDesc;

    public CommonViewHolder(View v) {
        super(v);
        gifImageView = v.findViewById(R.id.gifImageView);
        layoutDesc = v.findViewById(R.id.layout_desc);
        descView = v.findViewById(R.id.desc);
    }
}
