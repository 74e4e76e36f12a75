/*
 * Shows PreviewGIFDetail entries as rows with an animated GIF from gifDisplayUrl and an optional
 * description, with LoadMoreAdapter adding the footer row. A fixed image height from setItemHeight
 * is applied only when rows are inflated. A tap passes the row's item, without the view, to the
 * OnDetailClickListener's onClick2Detail. Both setters only store values.
 */
package com.telmetor.gif.video.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.gif.video.bean.PreviewGIFDetail;
import com.telmetor.giftovideo.R;

public class Gif5Adapter extends LoadMoreAdapter<PreviewGIFDetail> {

    private OnDetailClickListener mItemClickListener;

    private int height;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_rv_network, parent, false);
        // Zero or less keeps the layout's height; rows already created keep the height they were
        // inflated with.
        if (height > 0) {
            View imageView = v.findViewById(R.id.gifImageView);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = height;
            imageView.setLayoutParams(params);
        }
        return new CommonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row uses a different holder type and is skipped here.
        if (holder instanceof CommonViewHolder) {
            CommonViewHolder itemHolder = (CommonViewHolder) holder;
            itemHolder.gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final PreviewGIFDetail item = data.get(position);
            String displayUrl = item.gifDisplayUrl;
            Glide.with(context).asGif()
                    .load(displayUrl)
                    .into(itemHolder.gifImageView);
            // Rebound on each bind so a reused row reports its current item; a null listener makes
            // taps do nothing.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick2Detail(item);
                    }
                }
            });

            String desc = item.desc;
            // Visibility is set in both branches so a recycled row does not keep the previous
            // item's state.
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
}
