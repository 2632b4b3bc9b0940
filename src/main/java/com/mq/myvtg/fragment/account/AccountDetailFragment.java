/*
 * Shows the subscriber's account detail rows in a list, first from a local cache and then from the
 * server. The first reloadData call, posted after the view is built, reads the cache through
 * loadCache; onCacheLoaded shows a valid cached list and then calls loadData. Later reloadData
 * calls skip the cache and go straight to the server with the swipe indicator showing. Each server
 * result goes through handleResponse and, when non-null, is saved back to the cache for the
 * current language.
 */
package com.mq.myvtg.fragment.account;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mq.myvtg.adapter.AccountAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.model.ModelAccountDetail;
import com.mq.myvtg.model.ModelAccountDetail.ModelAccountDetailItem;
import com.mq.myvtg.model.cache.ModelCacheExt;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.DeviceUtils;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;
import java.util.List;

public class AccountDetailFragment extends BaseRefreshFragment implements BaseFragment.CacheListener {
    private AccountAdapter accountAdapter;
    private RecyclerView recyclerView;

    /**
     * Evaluated once, when the fragment is constructed, so later changes to the current
     * subscription type are not reflected. session must already be set by the base class at
     * that point.
     */
    private Boolean prepaid = session.isPrepaid();

    /**
     * Builds the list screen once: the adapter is attached before any load so that handleResponse
     * always has it to fill. The first reload is posted 230 ms later on a Handler bound to the
     * calling (UI) thread's looper.
     */
    private View inflateView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(layoutId, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        accountAdapter = new AccountAdapter();
        recyclerView.setAdapter(accountAdapter);

        initHeader(rootView);
        initSwipeRefresh(rootView);

        // Registered before the delayed reloadData runs, because that first call goes through
        // loadCache and its result comes back through onCacheLoaded.
        setCacheListener(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              reloadData();
            }
        }, 230);

        return rootView;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // An already held root view is returned as is, which skips inflation, a new adapter and a
        // second delayed reload.
        if (rootView != null) {
            return rootView;
        }
        return inflateView(R.layout.frgmt_home_detail, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.header_title_home_detail);
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cache) {
        if (cache != null) {
            // Validity is judged for the current language code, and the list is read for that same
            // code; an invalid cache is deleted instead of being shown.
            if (cache.isCacheValid(DeviceUtils.getCurrentLang(getContext()))) {
                // Get data from cache
                List<ModelAccountDetailItem> data = ((ModelAccountDetail) cache).getListAccountDetails(DeviceUtils.getCurrentLang(getContext()));
                // Use cache data
                if (data != null) {
                    handleResponse(true, data, null);
                }
            } else {
                    // Clear cache because it is not valid
                    ModelCacheExt.clearCache(getContext(), ModelAccountDetail.class);
            }
        }

        // Cache read -> refresh data from server, once; later reloads go to the server directly
        cacheLoaded = true;
        // Runs whether the cache was null, invalid or used, so the screen always asks the server
        // once after the cache step.
        loadData();
    }

    @Override
    protected boolean handleResponse(boolean success, Object data, String errorMessage) {
        // Spinners stop on both success and failure, but only success replaces the adapter rows; a
        // failed call keeps whatever was shown before.
        hideLoading();
        stopRefreshing();
        if (success) {
            accountAdapter.setData((List<ModelAccountDetailItem>) data);
        }

        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // While a swipe refresh is running its own indicator is visible, so any loading view that
        // super.loadData may have shown is hidden again.
        if(refreshing) {
            hideLoading();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("subType", session.getSubType());
        this.callApi("wsGetAccountsDetail", params, ModelAccountDetailItem.class, new ApiCallback() {
            @Override
            public void onResponse(boolean success, Object data) {
                handleResponse(success, data, null);
                // Only non-null results are cached, stored under the language active when the
                // response arrives.
                if (data != null) {
                    // Create new cache object with data
                    ModelAccountDetail cache = new ModelAccountDetail();
                    cache.setListAccountDetails((List<ModelAccountDetailItem>) data, DeviceUtils.getCurrentLang(getContext()));
                    // Save cache object
                    saveCache(cache, ModelAccountDetail.class);
                }
            }
        });
    }

    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
    }

    public void reloadData() {
        // cacheLoaded becomes true only in onCacheLoaded, so exactly the first call reads the
        // cache and every later call hits the server.
        if (cacheLoaded) {
            refreshing = true;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            loadData();
        } else {
            loadCache(ModelAccountDetail.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Account");

        // Each resume marks the session as needing a refresh and resets refreshing.
        if(session != null){
            session.setRefreshNeeded(true);
        }

        refreshing = false;
    }
}
