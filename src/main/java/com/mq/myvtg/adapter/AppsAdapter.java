/*
 * allApps is the filter's source and apps the list it writes results into. Both are handed to
 * ListFilter in the constructor, so setApps clears and refills them rather than replacing them.
 * hasBanner decides the row count, the view type of position 0 and the shift from position to app
 * index. A search through applyFilter turns the banner off. The Glide RequestManager is made on
 * the first onCreateViewHolder. Until then onStart, onResume and onPause do nothing.
 */
package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mq.myvtg.model.ModelAllApplications;
import com.mq.myvtg.util.ListFilter;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggested applications: a banner row (when there is a banner) and one row per app. An
 * image that fails to load asks the screen for a reload; the image requests follow the screen's
 * start, pause and resume.
 */
public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_APP = 1;

    private String banner;
    private List<ModelAllApplications.App> allApps = new ArrayList<>();
    private List<ModelAllApplications.App> apps = new ArrayList<>();
    /**
     * Keeps references to allApps, apps and this adapter, so those two list objects must stay the
     * same.
     */
    private ListFilter<ModelAllApplications.App> filter = new ListFilter<>();
    private OnAppActionListener listener;
    private RequestManager images;
    /**
     * Latch so that one loaded list produces at most one reload request, however many images fail.
     */
    private boolean reloadAsked;
    /**
     * Set by applyFilter; while true hasBanner is false, so the banner row drops out.
     */
    private boolean searching;

    private final RequestListener<String, GlideDrawable> failureListener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            // If ten icons fail after one setApps, only the first failure calls
            // onRefreshRequested.
            if (!reloadAsked) {
                reloadAsked = true;
                listener.onRefreshRequested();
            }
            // Returning false lets Glide hand the failure on to the target as usual.
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
            // Returning false lets Glide put the image into the target itself.
            return false;
        }
    };

    public AppsAdapter(OnAppActionListener listener) {
        this.listener = listener;
        // Wired before any data arrives so the filter works on the same lists setApps fills.
        filter.setSourceList(allApps);
        filter.setResultList(apps);
        filter.setAdapter(this);
    }

    public void setBanner(String banner) {
        this.banner = banner;
        notifyDataSetChanged();
    }

    public void setApps(List<ModelAllApplications.App> list) {
        allApps.clear();
        apps.clear();
        if (list != null) {
            allApps.addAll(list);
            apps.addAll(list);
        }
        // Reset so images of the new list may ask for one more reload.
        reloadAsked = false;
        notifyDataSetChanged();
    }

    public void clearItems() {
        banner = null;
        // setApps(null) empties both lists, resets the latch and redraws.
        setApps(null);
    }

    /** A search hides the banner; returns this adapter, whose filter then shows the apps matching text. */
    public AppsAdapter applyFilter(String text) {
        // Whitespace-only text counts as no search, so "  " keeps the banner.
        searching = text != null && !text.trim().isEmpty();
        return this;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void onStart() {
        if (images != null)
            images.onStart();
    }

    public void onResume() {
        if (images != null)
            images.resumeRequests();
    }

    public void onPause() {
        if (images != null)
            images.pauseRequests();
    }

    private boolean hasBanner() {
        return !searching && banner != null && !banner.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Four apps and a banner give five rows; during a search the same four apps give four.
        return apps.size() + (hasBanner() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasBanner() && position == 0 ? TYPE_BANNER : TYPE_APP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Made from the first parent's context and reused by every later bind.
        if (images == null)
            images = Glide.with(parent.getContext());
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BANNER)
            return new BannerViewHolder(li.inflate(R.layout.cell_app_banner, parent, false));
        return new AppViewHolder(li.inflate(R.layout.cell_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            images.load(banner).placeholder(R.drawable.place_hole_image).listener(failureListener)
                    .into(((BannerViewHolder) holder).bannerImage);
            return;
        }
        AppViewHolder appHolder = (AppViewHolder) holder;
        // With a banner, position 1 maps to apps index 0.
        final ModelAllApplications.App app = apps.get(position - (hasBanner() ? 1 : 0));
        appHolder.nameText.setText(app.name);
        appHolder.descText.setText(app.shortDes);
        images.load(app.iconUrl).placeholder(R.drawable.ic_default).listener(failureListener).into(appHolder.iconImage);
        // Set on every bind so a recycled row reports the app it now shows.
        appHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAppClicked(app);
            }
        });
    }

    public interface OnAppActionListener {
        void onRefreshRequested();

        void onAppClicked(ModelAllApplications.App app);
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;

        BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView) itemView.findViewById(R.id.img_banner);
        }
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView descText;

        AppViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.img_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            descText = (TextView) itemView.findViewById(R.id.txt_desc);
        }
    }
}
