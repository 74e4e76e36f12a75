/*
 * Shows scraped GIF URLs in a RecyclerView and caches each GIF as a file in the app's files
 * directory. On bind, loadGIF either decodes the cached file or shows a spinner and downloads the
 * URL with OkGo into that same file. Later binds and taps then find the file locally. The holder's
 * view tag records which URL the cell currently wants, so a download that finishes after the
 * holder has been rebound does not overwrite the newer image. On a tap, the cached path, if there
 * is one, is written into the item before the listener opens the detail screen.
 */
package com.telmetor.gif.video.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.callback.OnDetailClickListener;
import com.telmetor.gif.video.util.PathUtil;
import com.telmetor.giftovideo.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class YzzAdapter extends RecyclerView.Adapter<YzzAdapter.ViewHolder> {
    /**
     * Null until setData or updateData runs. The list holds the same GIFDetailInfo objects that
     * were handed in, so an sdPath set on a tap stays in the list.
     */
    private List<GIFDetailInfo> data;
    private int height;
    private OnDetailClickListener mItemClickListener;
    /**
     * Set in onCreateViewHolder and used by loadGIF and checkFileExist to reach the files
     * directory; binds and taps only happen after a holder exists.
     */
    private Context context;

    public YzzAdapter() {

    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final GIFDetailInfo info = data.get(position);
        final String url = info.gifDisplayUrl;
        loadGIF(holder, url);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // Runs before the listener so that the detail screen receives sdPath when the
                    // GIF is already cached.
                    checkFileExist(info, url);
                    mItemClickListener.onClick2Detail(info);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_rv_network, parent, false);

        if (height > 0) {
            View gifImageView = view.findViewById(R.id.gifImageView);
            ViewGroup.LayoutParams layoutParams = gifImageView.getLayoutParams();
            layoutParams.height = height;
            gifImageView.setLayoutParams(layoutParams);
        }
        return new ViewHolder(view);
    }

    public void setData(List<GIFDetailInfo> data) {
        this.data = data;
    }

    public void setItemHeight(int height) {
        this.height = height;
    }

    public void setOnItemClickListener(OnDetailClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void updateData(List<GIFDetailInfo> moreData) {
        if (data == null) {
            data = new ArrayList<>();
        }
        // Appends without notifying; null or empty input only creates the list.
        if (moreData != null && moreData.size() > 0) data.addAll(moreData);
    }

    private void loadGIF(final ViewHolder holder, final String url) {
        // The extension check ignores case, so URLs ending in '.GIF' are loaded too.
        if (!TextUtils.isEmpty(url) && url.toLowerCase().endsWith(".gif")) {
            holder.gifImageView.setTag(url);
            File filesDir = context.getFilesDir();
            // Uses the same name derivation as checkFileExist, which is how a finished download is
            // later found on a tap.
            String fileName = PathUtil.resolvePath(url) + ".gif";
            File file = new File(filesDir, fileName);
            if (file.exists()) {
                try {
                    holder.gifImageView.setImageDrawable(new GifDrawable(file));
                    holder.loadingView.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A cached file that fails to decode gets the gray placeholder.
                    holder.gifImageView.setImageDrawable(new ColorDrawable(Color.GRAY));
                    holder.loadingView.setVisibility(View.GONE);
                }
            } else {
                holder.loadingView.setVisibility(View.VISIBLE);
                // Clearing the image keeps a recycled holder from showing the previous item's GIF
                // while this one downloads.
                holder.gifImageView.setImageDrawable(null);
                GetRequest<File> request = OkGo.<File>get(url).tag(url);
                // FileCallback writes to the cache file name, so the next bind of this URL takes
                // the cached branch above.
                request.execute(new FileCallback(filesDir.getAbsolutePath(), fileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        String tag = (String) holder.gifImageView.getTag();
                        if (url.equalsIgnoreCase(tag)) {
                            //当前tag依然是请求时候的URL,表示这个requestView依然是需要请求加载这个gif，才去设置。
                            String filePath = response.body().getAbsolutePath();
                            try {
                                holder.gifImageView.setImageDrawable(new GifDrawable(filePath));
                                holder.loadingView.setVisibility(View.GONE);
                            } catch (IOException e) {
                                // If the downloaded file fails to decode, the spinner stays
                                // visible and the image stays empty.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } else {
            // Empty or non-GIF URLs get a gray placeholder with no spinner, and no download
            // still running for this holder may replace it.
            holder.gifImageView.setTag(null);
            holder.gifImageView.setImageDrawable(new ColorDrawable(Color.GRAY));
            holder.loadingView.setVisibility(View.GONE);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private GifImageView gifImageView;
        private ProgressBar loadingView;

        public ViewHolder(View itemView) {
            super(itemView);
            gifImageView = itemView.findViewById(R.id.gifImageView);
            loadingView = itemView.findViewById(R.id.loading);
        }
    }

    private void checkFileExist(GIFDetailInfo info, String url) {
        File filesDir = context.getFilesDir();
        // There is no extension check here; a URL with no cached file leaves sdPath unchanged.
        String fileName = PathUtil.resolvePath(url);
        File file = new File(filesDir, fileName + ".gif");
        if (file.exists()) {
            info.sdPath = file.getAbsolutePath();
        }
    }
}
