/*
 * Shows GIF files from local storage in a RecyclerView, decoding each file directly into a
 * GifDrawable when its cell is bound. A tap passes the file's absolute path to the listener as
 * sdPath. The list is replaced as a whole through setGifImages, and the owner must notify the
 * adapter afterwards.
 */
package com.telmetor.gif.video.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.bean.GifImage;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.giftovideo.R;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LocalAdapter extends RecyclerView.Adapter<LocalAdapter.ViewHolder> {
    /**
     * Held by reference as given; a null list shows no cells.
     */
    private List<GifImage> mGifImages;
    private int mHeight;
    private OnDetailClickListener mItemClickListener;
    private Context mContext;

    public LocalAdapter() {

    }

    @Override
    public int getItemCount() {
        return mGifImages == null ? 0 : mGifImages.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GifImage gifImage = mGifImages.get(position);
        try {
            // Decoding happens synchronously during the bind, and an IOException from a missing or
            // unreadable file leads to the gray cell below.
            holder.gifImageView.setImageDrawable(new GifDrawable(gifImage.getAbsolutePath()));
        } catch (IOException e) {
            Log.d("LocalAdapter", "");
            //表示该加载失败
            holder.gifImageView.setImageDrawable(new ColorDrawable(Color.GRAY));
        }

        // Set again on each bind so that a recycled holder reports its current file, which the
        // final gifImage captures.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    GIFDetailInfo info = new GIFDetailInfo();
                    info.sdPath = gifImage.getAbsolutePath();
                    mItemClickListener.onClick2Detail(info);
                }
            }
        });
    }

    @Override
    public LocalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Used only for inflation, and refreshed each time a holder is created.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_rv_local, parent, false);

        // The height is applied only when positive and only to holders created after
        // setItemHeight.
        if (mHeight > 0) {
            View gifImageView = view.findViewById(R.id.gifImageView);
            ViewGroup.LayoutParams layoutParams = gifImageView.getLayoutParams();
            layoutParams.height = mHeight;
            gifImageView.setLayoutParams(layoutParams);
        }
        return new ViewHolder(view);
    }

    public void setGifImages(List<GifImage> gifImages) {
        this.mGifImages = gifImages;
    }

    public void setItemHeight(int height) {
        this.mHeight = height;
    }

    public void setOnItemClickListener(OnDetailClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binds avoid repeated view searches.
         */
        private GifImageView gifImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            gifImageView = itemView.findViewById(R.id.gifImageView);
        }
    }
}
