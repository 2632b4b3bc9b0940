/*
 * addItems appends a page to allItems and copies all of it into displayedItems, which drops any
 * earlier filter result. getFilter builds one ListFilter over the two lists the first time it is
 * called. Each offer row has two click targets, the row and its buy button. They share one
 * listener, which tells them apart by the clicked view and calls onBuyClick or onItemClick with
 * the current position. After removeCallback, taps are ignored.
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

import com.mq.myvtg.model.ModelPromotion;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.ListFilter;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Offer rows with a buy button, and a loading row at the end while more pages can be loaded.
 * allItems holds every page loaded so far and is the filter's source; displayedItems is the shown
 * copy. Both are changed in place so the filter keeps seeing them.
 */
public class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The row type for any position past the last offer.
     */
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_ITEM = 1;

    private final List<ModelPromotion> allItems = new ArrayList<>();
    private final List<ModelPromotion> displayedItems = new ArrayList<>();
    /**
     * Null until getFilter is first called.
     */
    private ListFilter<ModelPromotion> filter;
    private OnOfferCallback callback;
    /**
     * Set by addItems and setLoadMoreEnabled. It is ignored while displayedItems is empty.
     */
    private boolean loadMoreEnabled;

    public PromotionAdapter(OnOfferCallback callback) {
        this.callback = callback;
    }

    /** The loading row shows only below items. */
    @Override
    public int getItemCount() {
        // Eight offers with loading enabled give 9 rows, the loading row at position 8. An empty
        // list gives 0 rows, so the loading row never appears alone.
        return displayedItems.size() + (loadMoreEnabled && !displayedItems.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < displayedItems.size() ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING)
            return new LoadingViewHolder(li.inflate(R.layout.cell_loadmore_bottom, parent, false));
        return new OfferViewHolder(li.inflate(R.layout.cell_offer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows carry no data.
        if (!(holder instanceof OfferViewHolder))
            return;
        final OfferViewHolder offerHolder = (OfferViewHolder) holder;
        ModelPromotion promotion = displayedItems.get(position);
        offerHolder.nameText.setText(promotion.name);
        offerHolder.desText.setText(promotion.shortDes);
        AppUtils.loadImage(holder.itemView.getContext(), offerHolder.imageView, promotion.imgDesUrl, R.drawable.place_hole_image);
        // One listener serves both the row and the button, so the position lookup and the checks
        // exist once.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time, so the callback gets the row's current place. NO_POSITION (-1)
                // or an index past the list ends the tap without a callback.
                int pos = offerHolder.getAdapterPosition();
                if (callback == null || pos < 0 || pos >= displayedItems.size())
                    return;
                // Any view other than this holder's buy button, meaning the row itself, reports an
                // item click.
                if (view == offerHolder.buyButton)
                    callback.onBuyClick(pos, displayedItems.get(pos));
                else
                    callback.onItemClick(pos, displayedItems.get(pos));
            }
        };
        holder.itemView.setOnClickListener(clickListener);
        // Both listeners are set on every bind, replacing those from the holder's earlier row.
        offerHolder.buyButton.setOnClickListener(clickListener);
    }

    /** Adds a page of offers; hasMore says whether the loading row stays. */
    public void addItems(List<ModelPromotion> promotions, boolean hasMore) {
        if (promotions != null)
            allItems.addAll(promotions);
        // With 15 loaded and a filter showing 2, a page of 5 makes displayedItems all 20.
        displayedItems.clear();
        displayedItems.addAll(allItems);
        loadMoreEnabled = hasMore;
        notifyDataSetChanged();
    }

    public void clear() {
        allItems.clear();
        displayedItems.clear();
        notifyDataSetChanged();
    }

    /** The shown, possibly filtered, offers. */
    public List<ModelPromotion> getDisplayedItems() {
        // This is the live list, not a copy, and it is the list the filter is given as its result
        // list.
        return displayedItems;
    }

    /** Every offer loaded so far, unfiltered. */
    public List<ModelPromotion> getAllItems() {
        return allItems;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setCallback(OnOfferCallback callback) {
        this.callback = callback;
    }

    public void removeCallback() {
        callback = null;
    }

    @Override
    public Filter getFilter() {
        // Built once over the same list objects. The adapter only changes those lists in place, so
        // the filter stays bound across pages and after clear.
        if (filter == null) {
            filter = new ListFilter<>();
            filter.setResultList(displayedItems);
            filter.setSourceList(allItems);
            filter.setAdapter(this);
        }
        return filter;
    }

    public interface OnOfferCallback {
        void onItemClick(int pos, ModelPromotion promotion);

        void onBuyClick(int pos, ModelPromotion promotion);
    }

    class OfferViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView desText;
        View buyButton;

        public OfferViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            desText = (TextView) itemView.findViewById(R.id.txt_des);
            buyButton = itemView.findViewById(R.id.btn_buy);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            // The animation starts when the holder is created. The layout's drawable must be an
            // AnimationDrawable or the cast fails.
            ImageView loadingImage = (ImageView) itemView.findViewById(R.id.icon_loading);
            ((AnimationDrawable) loadingImage.getDrawable()).start();
        }
    }
}
