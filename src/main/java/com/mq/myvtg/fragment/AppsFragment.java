/*
 * Shows a list of applications with an ad banner, filled from a cached copy first and then from
 * the wsGetAllApps API. The first refreshData call only reads the cache. onCacheLoaded then either
 * shows a cache that passes the language check or clears it, sets cacheLoaded and, when the screen
 * is active, calls loadData. Each API or cache result goes through handleResponse, which clears
 * the list during a refresh, sets banner and apps, and re-applies the current search text.
 * loadData's callback then stamps the language and saves the result. The adapter can ask for a
 * reload through reloadPending, which runs the next time onVisible is called.
 */
package com.mq.myvtg.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mq.myvtg.adapter.AppsAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.model.ModelAllApplications;
import com.mq.myvtg.model.cache.ModelCacheExt;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.ScreenAnimations;
import com.mylumitel.selfcare.app.R;

public class AppsFragment extends BaseRefreshFragment implements BaseFragment.CacheListener {

    private RecyclerView recyclerView;
    private AppsAdapter adapter;
    private View headerView;

    private boolean searching = false;
    /**
     * Last typed search text. handleResponse re-applies it after new data arrives, and
     * onPullRefresh resets it to empty.
     */
    private String searchText = "";
    /**
     * Set by the adapter's onRefreshRequested and consumed in onVisible, so the reload waits until
     * the screen is shown.
     */
    private boolean reloadPending = false;

    /**
     * Builds the list, adapter, header and swipe refresh before refreshData runs, since
     * handleResponse calls adapter.setBanner without checking adapter for null.
     */
    private View createView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutId, container, false);
        headerView = view.findViewById(R.id.header);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_app);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles taps.
                return false;
            }
        });

        adapter = new AppsAdapter(new AppsAdapter.OnAppActionListener() {
            @Override
            public void onRefreshRequested() {
                reloadPending = true;
            }

            @Override
            public void onAppClicked(ModelAllApplications.App app) {
                showAppDetail(app);
            }
        });
        recyclerView.setAdapter(adapter);

        initHeader(view);
        initSwipeRefresh(view);

        this.setCacheListener(this);
        // Before cacheLoaded is set this only reads the cache. onCacheLoaded then starts the
        // network load.
        refreshData();

        return view;
    }

    private void showAppDetail(ModelAllApplications.App app) {
        // Prefer the full description, fall back to the short one
        String content = (app.fullDes != null && !app.fullDes.equals("")) ? app.fullDes : app.shortDes;

        // The description goes through AppUtils.fromHtml, so HTML markup in it is rendered.
        // Confirming only dismisses the dialog.
        new ConfirmDialog(getActivity())
                .setMessage(AppUtils.fromHtml(content))
                .setTitleText(app.name)
                .setNegativeButton(getString(R.string.label_btn_close), null)
                .setPositiveButton(getString(R.string.label_ok), null)
                .setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected boolean showsSearchButton() {
        return false;
    }

    @Override
    protected int getButtonBackground() {
        return R.drawable.bg_btn_state_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When rootView is already set it is returned as is, skipping createView and its
        // refreshData call.
        if (rootView != null) {
            return rootView;
        }
        return createView(R.layout.frgmt_apps, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_ung_dung);
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cache) {
        // A null cache shows nothing. A cache that fails isCacheValid for the current language is
        // deleted instead of shown, so the list stays empty until the network answers.
        if (cache != null) {
            String language = DeviceUtils.getCurrentLang(getActivity());
            if (cache.isCacheValid(language)) {
                handleResponse(true, cache, null);
            } else {
                ModelCacheExt.clearCache(getActivity(), ModelAllApplications.class);
            }
        }

        cacheLoaded = true;

        // When the screen is not active no network load starts here, and cacheLoaded being true
        // makes a later refreshData call fetch instead.
        if (isActiveScreen()) {
            // The spinner and refreshing are turned on only when cached items are on screen, so
            // the arriving response clears and replaces them. With an empty list no clearing is
            // needed.
            if (cache != null && adapter != null && adapter.getItemCount() > 0) {
                refreshing = true;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }
            loadData();
        }
    }

    @Override
    protected boolean handleResponse(boolean success, Object result, String message) {
        // While a search is active and the list holds more than one item, the loading views are
        // stopped before the base class sees the response.
        if (isSearchActive() && adapter != null && adapter.getItemCount() > 1) {
            hideLoading();
            stopRefreshing();
        }

        // True from the base class means it dealt with the response, so the list is left
        // unchanged.
        if (super.handleResponse(success, result, message)) {
            return true;
        }

        if (result != null) {
            // The old items are cleared once per refresh. Resetting refreshing keeps later
            // responses from clearing the list again until the next refresh sets it.
            if (refreshing) {
                refreshing = false;
                if (adapter != null) {
                    adapter.clearItems();
                }
            }

            // result is either the API response or the cache object passed in by onCacheLoaded, so
            // both must be ModelAllApplications instances for this cast.
            ModelAllApplications response = (ModelAllApplications) result;
            adapter.setBanner(response.adBanner);
            adapter.setApps(response.apps);

            // Re-filters the new data with the saved text so the list keeps matching the search
            // box.
            if (isSearchActive()) {
                adapter.applyFilter(searchText).getFilter().filter(searchText);
            }
        }

        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();

        // With items already shown, the full-screen loading view is hidden so they stay visible
        // while loading.
        if (adapter != null && adapter.getItemCount() > 0) {
            hideLoading();
        }

        callApi("wsGetAllApps", null, ModelAllApplications.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object result) {
                if (success) {
                    // Cleared only on success, so after a failed load onResume still sees
                    // languageChanged and reloads again.
                    languageChanged = false;
                }
                handleResponse(success, result, null);

                if (result != null) {
                    ModelAllApplications response = (ModelAllApplications) result;
                    // Stamps the current language so onCacheLoaded can reject a cache saved in
                    // another language.
                    response.language = DeviceUtils.getCurrentLang(getActivity());
                    saveCache(response, ModelAllApplications.class);
                }
            }
        });
    }

    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();

        // Closes the search and forgets its text, so the refreshed list is shown unfiltered. A
        // failure in hideSearchBar is only logged.
        try {
            if (isSearchActive()) {
                hideSearchBar();
                searching = false;
                searchText = "";
            }
        } catch (Exception e) {
            Log.e(tag, "hideSearchBar");
        }
    }

    /**
     * Before the cache has been read this only loads it. Afterwards it turns on the spinner and
     * refreshing, so the response clears the old list, and then calls loadData.
     */
    public void refreshData() {
        if (cacheLoaded) {
            refreshing = true;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            loadData();
        } else {
            loadCache(ModelAllApplications.class);
        }
    }

    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters with the whole current text on each change and stores it, so
                // handleResponse can filter fresh data the same way.
                adapter.applyFilter(s.toString()).getFilter().filter(s.toString());
                searching = true;
                searchText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    protected void onSearchCancel() {
        clearSearch();
    }

    @Override
    protected void clearSearch() {
        searching = false;
        super.clearSearch();
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.onStart();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reload when the adapter asked for it
        if (reloadPending) {
            reloadPending = false;
            refreshing = true;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            // Hides the full-screen loading view so only the swipe spinner shows during this
            // reload.
            hideLoading();
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When header animations are on and rows exist, the list is scrolled to the top before
        // animateHeader runs.
        if (ScreenAnimations.animationsEnabled && recyclerView != null && recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }

        ScreenAnimations.animateHeader(recyclerView, headerView);
        Analytics.trackScreen("AppStores");
        hideKeyboard();

        if (adapter != null) {
            adapter.onResume();
        }
        // skipNextResume skips the language reload once. The adapter, analytics and keyboard steps
        // above still run.
        if(skipNextResume){
            skipNextResume = false;
            return;
        }

        if (languageChanged) {
            Log.e("FLOW", getTitle() + "reload data when change language");
            // Forcing cacheLoaded makes refreshData hit the network instead of a cache saved in
            // the old language.
            cacheLoaded = true;
            refreshData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting refreshing means a response arriving after the stop sets the apps without
        // clearing the list first.
        stopRefreshing();
        refreshing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.onPause();
        }
    }
}
