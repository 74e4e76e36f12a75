/*
 * Base adapter that appends one footer row after a list of items, for screens that load more
 * pages. Subclasses build and bind item rows, while the footer uses a fixed layout. The context is
 * taken from the parent in onCreateViewHolder, so subclass code that reads it runs only after the
 * first holder is created.
 */
package com.telmetor.gif.video.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmetor.giftovideo.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;

    protected Context context;
    protected List<T> data;

    public LoadMoreAdapter() {

    }

    public LoadMoreAdapter(List<T> data) {
        this.data = data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no rows at all, not even the footer; otherwise one row is
        // added, so 3 items give 4 rows with the footer at position 3.
        if (data == null || data.size() == 0) {
            return 0;
        }
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last item is the load-more footer
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored on every creation so item inflation, footer inflation and subclass image loading
        // have a context.
        context = parent.getContext();
        if (viewType == TYPE_ITEM) {
            return createItemViewHolder(parent);
        } else if (viewType == TYPE_FOOTER) {
            return createLoadMoreViewHolder(parent);
        } else {
            return null;
        }
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    protected RecyclerView.ViewHolder createLoadMoreViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_default_loadmore, parent, false);
        return new DefaultLoadMoreViewHolder(v);
    }

    public class DefaultLoadMoreViewHolder extends RecyclerView.ViewHolder {
        public DefaultLoadMoreViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Appends only non-empty batches, creating a list if none was set, and adds to the list object
     * given to setData or the constructor; it does not notify the RecyclerView, so the caller must
     * refresh it.
     */
    public void updateData(List<T> moreData) {
        if (moreData != null && moreData.size() > 0) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.addAll(moreData);
        }
    }
}
