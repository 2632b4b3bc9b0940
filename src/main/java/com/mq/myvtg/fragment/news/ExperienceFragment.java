/*
 * Shows the 3G/4G experience links list with a cache, pull to refresh and a search filter. The
 * first reloadData reads the cache; onCacheLoaded shows cached data and fetches from the server
 * when online or when the list is empty. loadData calls wsGetExperienceLink3G4G, passes the result
 * to handleResponse and caches it. handleResponse replaces the rows after a refresh and reapplies
 * any active search to the new data. The adapter is registered on each resume and unregistered in
 * onDestroy.
 */
package com.mq.myvtg.fragment.news;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mq.myvtg.adapter.ExperienceAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.model.ModelExperience3G4G;
import com.mq.myvtg.model.cache.ModelCacheExt;
import com.mq.myvtg.util.Analytics;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class ExperienceFragment extends BaseRefreshFragment implements BaseFragment.CacheListener {

    /**
     * The search state is kept so that handleResponse can reapply the filter when new data
     * arrives.
     */
    private boolean searchActive = false;
    private String searchQuery = "";

    private ExperienceAdapter adapter;

    private View inflateView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(layoutId, container, false);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_app);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(mLayoutManager);

        // hide keyboard in touch
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        adapter = new ExperienceAdapter();
        rv.setAdapter(adapter);

        initSwipeRefresh(rootView);

        initHeader(rootView);

        setCacheListener(this);

        // The first load starts at once, while the view is still being built.
        reloadData();

        return rootView;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            return rootView;
        }
        return inflateView(R.layout.frgmt_experience, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_exp);
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cache) {
        if (cache != null) {
            handleResponse(true, cache, null);
        }
        cacheLoaded = true;
        // A fetch is made when online, or when the list is empty even offline. For example,
        // offline with cached rows shown, no request is made and the cached rows stay; the refresh
        // indicator is turned on only when the cache gave data.
        if (isNetworkAvailable() || (adapter != null && adapter.getItemCount() == 0)) {
            if (cache != null) {
                refreshing = true;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }
            loadData();
        }
    }

    @Override
    protected boolean handleResponse(boolean success, Object data, String errorMessage) {
        // While searching with rows present, both spinners are stopped here as well.
        if (isSearchActive() && adapter != null && adapter.getData().size() > 0) {
            hideLoading();
            stopRefreshing();
        }
        // When the base class returns true, this method returns true without touching the adapter.
        if (super.handleResponse(success, data, errorMessage)) {
            return true;
        }
        // After a refresh the old rows are cleared before the new data is set, and the flag is
        // dropped so that later responses do not clear the list.
        if (refreshing) {
            refreshing = false;
            if (adapter != null) {
                adapter.clearData();
            }
        }
        // Both cached and server data arrive as ModelExperience3G4G, which is what this cast
        // relies on.
        adapter.setData((ModelExperience3G4G) data);
        if (isSearchActive()) {
            // The stored query is reapplied so that the new rows stay filtered as the user left
            // them.
            adapter.search(searchQuery).getFilter().filter(searchQuery);
        }

        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // When rows are already shown, any full-screen loading view shown by super.loadData is
        // hidden again.
        if (adapter != null && adapter.getItemCount() > 0) {
            hideLoading();
        }
        callApi("wsGetExperienceLink3G4G", new HashMap<String, Object>(), ModelExperience3G4G.class, new ApiCallback() {
            @Override
            public void onResponse(boolean success, Object data) {
                handleResponse(success, data, null);
                // Only non-null results are cached, after they have been shown.
                if (data != null) {
                    saveCache((ModelExperience3G4G) data, ModelExperience3G4G.class);
                }
            }
        });
    }

    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
        // A pull refresh closes the search and resets its state; any exception from hiding the
        // search bar is ignored.
        try {
            if (isSearchActive()) {
                hideSearchBar();
                searchActive = false;
                searchQuery = "";
            }
        } catch (Exception ex) {
            // do nothing
        }
    }

    public void reloadData() {
        if (cacheLoaded) {
            refreshing = true;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            loadData();
        } else {
            loadCache(ModelExperience3G4G.class);
        }
    }

    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters and marks search active, even when the text becomes
                // empty.
                adapter.search(s.toString()).getFilter().filter(s.toString());
                searchActive = true;
                searchQuery = s.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // do nothing
            }
        };
    }

    @Override
    protected void onSearchCancel() {
        clearSearch();
    }

    @Override
    protected void clearSearch() {
        // Only the flag is reset; the old query stays but is not used while the flag is false.
        searchActive = false;
        super.clearSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting refreshing on pause stops a later response from clearing the rows as if it
        // came from a refresh.
        stopRefreshing();
        refreshing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Experience 3G/4G");
        refreshHeader();
        if (adapter != null) {
            // Registered on each resume and unregistered only in onDestroy.
            adapter.register();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.unregister();
        }
    }

}
