/*
 * Shows NodePage entries as rows with an image and an optional description, with the footer row
 * from LoadMoreAdapter. A fixed image height set before rows are created is applied at inflation,
 * and a stored listener receives the tapped view and its NodePage. Unlike the other NodePage
 * adapter, images are loaded without asGif.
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

public class HNAdapter extends LoadMoreAdapter<NodePage> {

    private OnItemClickListener<NodePage> itemClickListener;

    private int height;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_rv_network, parent, false);
        // Zero or less keeps the layout height; the value is read only when a row is inflated.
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
        // The footer holder fails this check and is left untouched.
        if (holder instanceof CommonViewHolder) {
            final CommonViewHolder itemHolder = (CommonViewHolder) holder;
            itemHolder.gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            NodePage item = data.get(position);
            String displayUrl = item.getDisplayUrl();

            // Without asGif Glide loads a general Drawable, so the URL need not point to a GIF.
            Glide.with(context)
                    .load(displayUrl)
                    .into(itemHolder.gifImageView);
            // Reset on each bind so a reused row reports its current item; the listener field is
            // read at click time.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item);
                    }
                }
            });

            String desc = item.desc;
            // Both branches set visibility since reused rows carry state from earlier items.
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
