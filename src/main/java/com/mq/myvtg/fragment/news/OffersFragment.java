/*
 * Shows a paged list of promotions, fetched 10 at a time from "wsGetNewPromotions", with a saved
 * copy shown first. createContentView builds the list and calls refreshOffers, which loads the
 * cache on first use. onCacheLoaded shows any cached items, then resets paging and requests page 1
 * when the network is up. Every response passes through handleResponse, which advances pageNumber,
 * decides from the page size whether more pages exist, replaces the list when a refresh is pending
 * and reapplies the search filter. loadData then saves the whole list back to the cache, and
 * scrolling to the list end asks for the next page.
 */
package com.mq.myvtg.fragment.news;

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

import com.mq.myvtg.adapter.PromotionAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.fragment.changeservice.CardRechargeFragment;
import com.mq.myvtg.listener.OnListEndListener;
import com.mq.myvtg.model.ModelPromotion;
import com.mq.myvtg.model.cache.ModelCacheExt;
import com.mq.myvtg.model.cache.ModelOffersCache;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.PhoneRules;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;
import java.util.List;

public class OffersFragment extends BaseRefreshFragment implements PromotionAdapter.OnOfferCallback, BaseFragment.CacheListener
{
    private PromotionAdapter adapter;
    /**
     * Set true by the search watcher and false by clearSearch and a pull refresh; together with
     * isSearchActive() it decides whether onItemClick passes the keyword on to the detail screen.
     */
    private boolean isSearching = false;
    private String searchText = "";

    /**
     * Next page to request, counted from 1; handleResponse adds one after each handled response,
     * so the first response moves it from 1 to 2.
     */
    private int pageNumber = 1;
    /**
     * Becomes false once a page comes back with fewer than 10 items, after which loadData makes no
     * more requests; lastHasMore keeps the last value a response gave so clearSearch can restore
     * it.
     */
    private boolean hasMore = true;
    private boolean lastHasMore = hasMore;

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getHeaderLayoutRes() {
        return getSearchHeaderLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reusing the kept view also keeps the adapter, its items and the paging state.
        if (rootView != null) {
            return rootView;
        }

        return createContentView(R.layout.frgmt_offer, inflater, container);
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.label_more_offer);
    }

    @Override
    public void onItemClick(int pos, ModelPromotion promotion)
    {
        BaseFragment fragment = null;
        if (isSearching && isSearchActive())
        {
            // getDisplayedItems() is the filtered list, so pos points at the item the user
            // actually tapped; with a search running, the keyword also goes to the detail title.
            fragment = new PromotionDetailFragment()
                    .setPromotions(adapter.getDisplayedItems(), pos)
                    .setShowRecharge(true)
                    .setSearchKeyword(searchText);
        }
        else
        {
            fragment = new PromotionDetailFragment()
                    .setPromotions(adapter.getDisplayedItems(), pos)
                    .setShowRecharge(true);
        }

        pushFragment(fragment);
    }

    @Override
    public void onBuyClick(int pos, ModelPromotion promotion)
    {
        // The same flag picks between the recharge dialog and the recharge screen in
        // PromotionDetailFragment.
        if (PhoneRules.rechargeViaDialog) {
            showRechargeDialog(null);
        }
        else {
            pushFragment(new CardRechargeFragment());
        }
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cache)
    {
        if (cache != null)
        {
            // A saved currentPage of 3 gives pageNumber 2 here, and handleResponse then makes it 3
            // again.
            ModelOffersCache offersCache = (ModelOffersCache) cache;
            hasMore = offersCache.needLoadMore;
            lastHasMore = hasMore;
            // The saved number is the next page to request; handleResponse steps it on by one.
            pageNumber = offersCache.currentPage - 1;
            handleResponse(true, offersCache.listPromotion, null);
        }

        // Set even when no cache exists, so later refreshOffers calls go to loadData instead of
        // loading the cache again.
        cacheLoaded = true;

        if (isNetworkAvailable())
        {
            // When cached items are on screen, the request is marked as a refresh so
            // handleResponse swaps them for page 1 instead of appending page 1 after them.
            if (cache != null && adapter != null && adapter.getItemCount() > 0) {
                refreshing = true;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }

            // Paging restarts from page 1 for the network copy; with no network the cached list
            // stays and checkPendingAction tries again on resume.
            pageNumber = 1;
            hasMore = true;
            lastHasMore = hasMore;
            loadData();
        }
    }

    @Override
    protected boolean handleResponse(boolean isSuccess, Object obj, String message)
    {
        // With a search showing matches, the loading and refresh indicators are hidden before the
        // base class looks at the response.
        if (isSearchActive() && adapter != null && adapter.getDisplayedItems().size() > 0) {
            hideLoading();
            stopRefreshing();
        }

        // A true from the base class ends handling here, leaving pageNumber, hasMore and the list
        // untouched.
        if (super.handleResponse(isSuccess, obj, message)) {
            return true;
        }

        pageNumber++;

        List<ModelPromotion> promotions = (List<ModelPromotion>) obj;
        // A short page marks the end: with 7 items returned, hasMore turns false and the next
        // loadData returns at once.
        if (promotions == null || promotions.size() < 10) {
            hasMore = false;
        }

        lastHasMore = hasMore;
        // Old rows are cleared only now that new data has arrived, so the list is never empty
        // while the request runs.
        if (refreshing)
        {
            refreshing = false;
            if (adapter != null)
                adapter.clear();
        }

        adapter.addItems(promotions, hasMore);

        // New items pass through the filter so an active search keeps showing only matching rows.
        if (isSearchActive()) {
            adapter.getFilter().filter(searchText);
        }

        return false;
    }

    @Override
    protected void loadData()
    {
        // With no pages left, only the refresh indicator is stopped, so list-end events make no
        // request.
        if (!hasMore)
        {
            refreshing = false;
            if (swipeRefresh != null)
            {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }

        super.loadData();

        // When items are already shown, the loading indicator is hidden again right after
        // super.loadData().
        if (adapter != null && adapter.getItemCount() > 0) {
            hideLoading();
        }

        HashMap<String, Object> params = new HashMap<>();

        // The page size must match the 10 used by the end-of-list test in handleResponse.
        params.put("pageSize", 10);
        params.put("pageNum", pageNumber);

        callApi("wsGetNewPromotions", params, ModelPromotion.class, new ApiCallback()
        {
            @Override
            public void onResponse(boolean isSuccess, Object obj)
            {
                handleResponse(isSuccess, obj, null);

                // handleResponse has already run, so pageNumber is the next page and the adapter
                // holds every loaded page; after page 2 the cache stores currentPage 3 and all 20
                // items.
                if (obj != null)
                {
                    ModelOffersCache offersCache = new ModelOffersCache();

                    if (adapter != null && adapter.getAllItems() != null)
                    {
                        offersCache.listPromotion.addAll(adapter.getAllItems());
                    }
                    else
                    {
                        offersCache.listPromotion = (List<ModelPromotion>) obj;
                    }

                    offersCache.currentPage = pageNumber;
                    offersCache.needLoadMore = hasMore;
                    saveCache(offersCache, ModelOffersCache.class);
                }
            }
        });
    }

    @Override
    protected void onPullRefresh()
    {
        super.onPullRefresh();

        // Offline, paging is left as it was so the current list is not thrown away.
        if (isNetworkAvailable())
        {
            pageNumber = 1;
            hasMore = true;
            lastHasMore = hasMore;
        }

        try
        {
            // Leaving search mode on refresh also forgets the keyword; an error from hiding the
            // bar is only logged.
            if (isSearchActive()) {
                hideSearchBar();
                isSearching = false;
                searchText = "";
            }
        }
        catch (Exception e)
        {
            Log.e(tag, "hideSearchBar");
        }
    }

    public void refreshOffers()
    {
        // Once the cache step has run, a refresh goes straight to the network; the refreshing flag
        // makes handleResponse replace the list.
        if (cacheLoaded)
        {
            refreshing = true;
            if (swipeRefresh != null)
            {
                swipeRefresh.setRefreshing(true);
            }

            loadData();
        }
        else
        {
            loadCache(ModelOffersCache.class);
        }
    }

    @Override
    protected TextWatcher createSearchWatcher()
    {
        return new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on each change; searchText feeds onItemClick and the refilter in
                // handleResponse.
                adapter.getFilter().filter(s.toString());
                isSearching = true;
                searchText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    protected void onSearchCancel()
    {
        clearSearch();
    }

    @Override
    protected void clearSearch() {

        isSearching = false;
        // With the search bar still active the last known hasMore is restored; otherwise load-more
        // is turned off.
        hasMore = (isSearchActive() ? lastHasMore : false);
        adapter.setLoadMoreEnabled(hasMore);

        super.clearSearch();
    }

    private View createContentView(int res, LayoutInflater inflater, ViewGroup container)
    {
        View view = inflater.inflate(res, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PromotionAdapter(this);
        // Load-more starts enabled; clearSearch may turn it off later.
        adapter.setLoadMoreEnabled(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnListEndListener()
        {

            @Override
            public void onListEnd() {
                loadData();
            }
        });

        // Returning false lets the list still scroll after the keyboard is hidden.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                hideKeyboard();
                return false;
            }
        });

        initSwipeRefresh(view);
        initHeader(view);

        // load cache
        setCacheListener(this);
        // The listener is set before refreshOffers so the loaded cache reaches onCacheLoaded.
        refreshOffers();

        return view;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Pending requests are cancelled and refreshing cleared, so no late response clears or
        // changes the list after the screen has stopped.
        stopRefreshing();

        if (session != null) {
            session.cancelRequests(true);
        }

        refreshing = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            // The adapter callback is dropped here and set again in onResume().
            adapter.removeCallback();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (adapter != null) {
            // Restores the callback removed in onDestroyView(), so item clicks reach this fragment again.
            adapter.setCallback(this);
        }

        Analytics.trackScreen("Promotions");
        checkPendingAction();
    }

    /**
     * A first load put off because the network was down (see onCacheLoaded) is done on return,
     * once the list is still empty and the network is back.
     */
    private void checkPendingAction()
    {
        if (cacheLoaded && adapter != null && adapter.getAllItems().isEmpty() && isNetworkAvailable()) {
            refreshOffers();
        }
    }
}
