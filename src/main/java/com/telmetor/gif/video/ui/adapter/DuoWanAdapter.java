/*
 * Shows NodePage entries as rows with an animated GIF and an optional description, using
 * LoadMoreAdapter for the trailing footer row. A fixed image height from setItemHeight is applied
 * when rows are inflated. A listener from setOnItemClickListener receives the tapped view and its
 * NodePage. Both setters only store values, so the height must be set before rows are created.
 */
package com.telmetor.gif.video.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telmetor.gif.video.listener.OnItemClickListener;
import com.telmetor.gif.video.bean.page.NodePage;
import com.telmetor.giftovideo.R;

public class DuoWanAdapter extends LoadMoreAdapter<NodePage> {

    private int height;

    private OnItemClickListener<NodePage> itemClickListener;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_rv_network, parent, false);
        // Zero or less keeps the height from the layout file; since the height is fixed when a row
        // is inflated, later calls to setItemHeight reach only rows created afterwards.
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
        // The footer holder is not a CommonViewHolder, so the footer row passes through unchanged.
        if (holder instanceof CommonViewHolder) {
            final CommonViewHolder itemHolder = (CommonViewHolder) holder;
            itemHolder.gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            NodePage item = data.get(position);
            String displayUrl = item.getDisplayUrl();

            Glide.with(context)
                    .asGif()
                    .load(displayUrl)
                    .into(itemHolder.gifImageView);
            // Set again on every bind because holders are reused, so the listener captures this
            // position's item; the listener field is read at click time, so it can be set after
            // binding.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item);
                    }
                }
            });

            String desc = item.desc;
            // Both branches set visibility because a reused holder may still be hidden or shown
            // from its previous item.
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

    public void setOnItemClickListener(OnItemClickListener<NodePage> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
