/*
 * Adapts Giphy results to a RecyclerView grid whose first cell is a Powered-by-Giphy badge,
 * followed by one cell per DataInfo. Cells load the preview GIF through Glide. A tap builds a
 * GIFDetailInfo for the listener: the badge gets a marker value, and a result gets its preview and
 * original URLs. The owner sets or appends the data and must then notify the adapter.
 */
package com.telmetor.gif.video.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.bean.giphy.DataInfo;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.giftovideo.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class GiphyAdapter extends RecyclerView.Adapter<GiphyAdapter.ViewHolder> {
    private int mHeight;
    /**
     * Null until setGiphyData or updateData runs; while it is null the adapter shows no cells at
     * all, not even the badge.
     */
    private List<DataInfo> mGiphyData;
    private OnDetailClickListener mItemClickListener;
    /**
     * Captured from the parent in onCreateViewHolder, which RecyclerView calls before any bind,
     * and used for the Glide loads.
     */
    private Context mContext;

    public GiphyAdapter() {

    }

    @Override
    public int getItemCount() {
        // One extra cell for the badge: three results give a count of four.
        return mGiphyData == null ? 0 : mGiphyData.size() + 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            holder.gifImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A GIF still loading into a recycled holder must not cover the badge.
            Glide.with(mContext).clear(holder.gifImageView);
            holder.gifImageView.setImageResource(R.drawable.poweredby_100px_badge);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // "giphy" marks the Powered-by-Giphy badge item
                        GIFDetailInfo info = new GIFDetailInfo();
                        info.sdPath = "giphy";
                        mItemClickListener.onClick2Detail(info);
                    }
                }
            });
        } else {
            holder.gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Shift by one past the badge, so position 1 reads result 0.
            final DataInfo dataInfo = mGiphyData.get(position - 1);
            String url = dataInfo.getImages().getPreview_gif().getUrl();
            Glide.with(mContext).load(url).into(holder.gifImageView);

            // The listener is set on every bind because a recycled holder still has the one from
            // its previous position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        GIFDetailInfo info = new GIFDetailInfo();
                        info.gifDisplayUrl = dataInfo.getImages().getPreview_gif().getUrl();
                        info.gifDownloadUrl = dataInfo.getImages().getOriginal().getUrl();
                        mItemClickListener.onClick2Detail(info);
                    }
                }
            });
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_rv_network, parent, false);

        // The height is applied only when positive and only to views inflated after setItemHeight;
        // existing holders keep their size.
        if (mHeight > 0) {
            View gifImageView = view.findViewById(R.id.gifImageView);
            ViewGroup.LayoutParams layoutParams = gifImageView.getLayoutParams();
            layoutParams.height = mHeight;
            gifImageView.setLayoutParams(layoutParams);
        }
        return new ViewHolder(view);
    }

    public void setGiphyData(List<DataInfo> dataInfos) {
        this.mGiphyData = dataInfos;
    }

    public void setItemHeight(int height) {
        this.mHeight = height;
    }

    public void setOnItemClickListener(OnDetailClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void updateData(List<DataInfo> dataInfos) {
        if (mGiphyData == null) {
            mGiphyData = new ArrayList<>();
        }
        // Appends to the existing list without notifying; null or empty input only makes sure the
        // list exists, which is enough to make the badge cell appear.
        if (dataInfos != null && dataInfos.size() > 0) mGiphyData.addAll(dataInfos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private GifImageView gifImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            gifImageView = itemView.findViewById(R.id.gifImageView);
        }
    }
}
