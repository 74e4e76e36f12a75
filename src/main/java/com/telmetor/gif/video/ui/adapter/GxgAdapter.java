/*
 * Shows PreviewGIFDetail entries as rows with an animated GIF and an optional description, with
 * the footer row from LoadMoreAdapter. Rows use the nested ViewHolder instead of CommonViewHolder,
 * though both read the same layout ids. The image height from setItemHeight is applied when rows
 * are inflated, and taps pass the item to onClick2Detail of the stored OnDetailClickListener. Both
 * setters only store values, so the height must be set before rows are created.
 */
package com.telmetor.gif.video.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.gif.video.bean.PreviewGIFDetail;
import com.telmetor.giftovideo.R;

import pl.droidsonroids.gif.GifImageView;

public class GxgAdapter extends LoadMoreAdapter<PreviewGIFDetail> {

    private OnDetailClickListener mItemClickListener;

    private int height;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_rv_network, parent, false);
        // Zero or less keeps the height from the layout; later changes affect only newly inflated
        // rows.
        if (height > 0) {
            View imageView = v.findViewById(R.id.gifImageView);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = height;
            imageView.setLayoutParams(params);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Matches only this adapter's own ViewHolder, so the footer holder is left as inflated.
        if (holder instanceof ViewHolder) {
            ViewHolder itemHolder = (ViewHolder) holder;
            itemHolder.gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final PreviewGIFDetail item = data.get(position);
            String displayUrl = item.gifDisplayUrl;
            Glide.with(context)
                    .asGif().load(displayUrl).into(itemHolder.gifImageView);
            // Replaced on every bind so the click reports the item now shown in this reused row.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick2Detail(item);
                    }
                }
            });

            String desc = item.desc;
            // Setting visibility in both branches clears state left by a previous item in a
            // recycled row.
            if (TextUtils.isEmpty(desc)) {
                itemHolder.layoutDesc.setVisibility(View.GONE);
            } else {
                itemHolder.layoutDesc.setVisibility(View.VISIBLE);
                itemHolder.descView.setText(desc);
            }

        }
    }


    public void setItemHeight(int height) {
        this.height = height;
    }

    public void setOnItemClickListener(OnDetailClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter; its private fields are read
     * directly by the enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView descView;
        private GifImageView gifImageView;
        private ViewGroup layoutDesc;

        public ViewHolder(View v) {
            super(v);
            gifImageView = v.findViewById(R.id.gifImageView);
            layoutDesc = v.findViewById(R.id.layout_desc);
            descView = v.findViewById(R.id.desc);
        }
    }
}
