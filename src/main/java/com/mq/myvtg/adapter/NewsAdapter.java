/*
 * Pages of news arrive through setItems. It appends each page to allItems, then copies all of
 * allItems into items, which drops any filter applied before. getFilter creates one ListFilter the
 * first time it is called and wires it to those two lists and this adapter. A tap reports the
 * holder's current adapter position and the news at that position in items. After release, taps do
 * nothing.
 */
package com.mq.myvtg.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.model.ModelNews;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.ListFilter;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows, with a loading row at the end while more pages can be loaded. allItems holds every
 * page loaded so far and is the filter's source; items is the displayed copy. Both are changed in
 * place so the filter keeps seeing them.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The row type for any position past the last item.
     */
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_ITEM = 1;

    private final List<ModelNews> allItems = new ArrayList<>();
    private final List<ModelNews> items = new ArrayList<>();
    /**
     * Null until getFilter is first called.
     */
    private ListFilter<ModelNews> filter;
    private OnNewsClickListener listener;
    /**
     * Set by setItems and setLoadMoreEnabled. It has no effect while items is empty.
     */
    private boolean loadMoreEnabled;

    public NewsAdapter(OnNewsClickListener listener) {
        this.listener = listener;
    }

    /** The loading row shows only below items. */
    @Override
    public int getItemCount() {
        // With 10 items and loading enabled the count is 11, and position 10 is the loading row.
        // With 0 items the count is 0 whatever the flag says.
        return items.size() + (loadMoreEnabled && !items.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING)
            return new LoadingViewHolder(li.inflate(R.layout.cell_loadmore_bottom, parent, false));
        return new NewsViewHolder(li.inflate(R.layout.cell_news_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has no data to bind.
        if (!(holder instanceof NewsViewHolder))
            return;
        final NewsViewHolder newsHolder = (NewsViewHolder) holder;
        ModelNews news = items.get(position);
        newsHolder.nameText.setText(news.name);
        newsHolder.desText.setText(news.shortDes);
        AppUtils.loadImage(holder.itemView.getContext(), newsHolder.imageView, news.imgDesUrl, R.drawable.place_hole_image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind, so a row that has
                // since moved reports where it is now. The bounds check drops taps on a row being
                // removed (NO_POSITION, -1) and on positions beyond items.
                int pos = newsHolder.getAdapterPosition();
                if (listener != null && pos >= 0 && pos < items.size())
                    listener.onNewsClick(pos, items.get(pos));
            }
        });
    }

    /** Adds a page of news; hasMore says whether the loading row stays. */
    public void setItems(List<ModelNews> news, boolean hasMore) {
        if (news != null)
            allItems.addAll(news);
        // Rebuilding items from allItems clears any filter result. For example, with 20 loaded and
        // a filter showing 3, a page of 10 makes all 30 shown.
        items.clear();
        items.addAll(allItems);
        loadMoreEnabled = hasMore;
        notifyDataSetChanged();
    }

    public void clearItems() {
        allItems.clear();
        items.clear();
        notifyDataSetChanged();
    }

    /** The displayed, possibly filtered, news. */
    public List<ModelNews> getItems() {
        // This is the live list, not a copy, so changing it changes what the adapter shows without
        // any notify.
        return items;
    }

    /** Every news loaded so far, unfiltered. */
    public List<ModelNews> getOriginalItems() {
        return allItems;
    }

    public int getCount() {
        // Counts allItems, so the number stays at the loaded total while a filter narrows items.
        return allItems.size();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setOnNewsClickListener(OnNewsClickListener listener) {
        this.listener = listener;
    }

    /** Drops the listener, so a stopped screen gets no taps. */
    public void release() {
        listener = null;
    }

    @Override
    public Filter getFilter() {
        // Built once and bound to the same list objects. setItems and clearItems only change those
        // lists in place, so the filter stays valid across pages.
        if (filter == null) {
            filter = new ListFilter<>();
            filter.setResultList(items);
            filter.setSourceList(allItems);
            filter.setAdapter(this);
        }
        return filter;
    }

    public interface OnNewsClickListener {
        void onNewsClick(int position, ModelNews item);
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView desText;

        public NewsViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            desText = (TextView) itemView.findViewById(R.id.txt_des);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            // The loading animation starts once, when the holder is created. The cast requires the
            // layout's drawable to be an AnimationDrawable.
            ImageView loadingImage = (ImageView) itemView.findViewById(R.id.icon_loading);
            ((AnimationDrawable) loadingImage.getDrawable()).start();
        }
    }
}
