/*
 * Lists news in pages of 10 from wsGetNews, appending a page each time the end of the list is
 * reached, and shows a cached copy first. On first creation refreshData asks for the cache.
 * onCacheLoaded restores the paging state, shows the cached items and, when this screen is active,
 * reloads from page 1. Every response passes through handleResponse, which advances currentPage,
 * stops paging on a short page and reapplies any search filter; loadData then writes the adapter's
 * items and paging state back to the cache. Typing in the search bar filters the loaded items
 * locally, and tapping an item opens NewsDetailFragment over the adapter's items.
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

import com.mq.myvtg.adapter.NewsAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.listener.OnListEndListener;
import com.mq.myvtg.model.ModelNews;
import com.mq.myvtg.model.cache.ModelCacheExt;
import com.mq.myvtg.model.cache.ModelNewsCache;
import com.mq.myvtg.util.Analytics;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;
import java.util.List;

public class NewsFragment extends BaseRefreshFragment implements NewsAdapter.OnNewsClickListener, BaseFragment.CacheListener {

    private NewsAdapter newsAdapter;
    /**
     * Page number sent as pageNum, starting at 1; after each response it holds the next page to
     * request.
     */
    private int currentPage = 1;
    /**
     * Cleared once a page comes back with fewer than 10 items; while false, loadData only stops
     * the refresh spinner.
     */
    private boolean needLoadMore = true;
    // Load-more state saved while the search filter is active
    private boolean needLoadMoreBackup = needLoadMore;
    /**
     * Last text typed into the search bar, reapplied as the filter whenever new items arrive.
     */
    private String searchQuery = "";
    /**
     * Set once anything has been typed; onNewsClick uses it to decide whether the detail screen
     * receives searchQuery.
     */
    private boolean filtering = false;

    private View initView(int layoutRes, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(layoutRes, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.rv_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        newsAdapter = new NewsAdapter(this);
        newsAdapter.setLoadMoreEnabled(true);
        recyclerView.setAdapter(newsAdapter);
        // Reaching the bottom asks for the next page; loadData returns at once when needLoadMore
        // is false.
        recyclerView.addOnScrollListener(new OnListEndListener() {
            @Override
            public void onListEnd() {
                loadData();
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so the list still scrolls while the
                // keyboard is dismissed.
                return false;
            }
        });

        initSwipeRefresh(rootView);
        initHeader(rootView);
        // Registered before refreshData, so the loadCache call that refreshData makes on first
        // creation reports back to onCacheLoaded.
        setCacheListener(this);
        refreshData();

        return rootView;
    }

    @Override
    protected boolean showsSearchButton() {
        return true;
    }

    @Override
    protected int getButtonBackground() {
        return getBaseHeaderRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When rootView is set, the earlier view is returned and initView is skipped, along with
        // its refreshData call.
        if (rootView != null) return rootView;
        return initView(R.layout.frgmt_news, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_header_new);
    }

    @Override
    public void onNewsClick(int position, ModelNews item) {
        boolean showSearchState = isSearchActive();
        NewsDetailFragment detailFragment;
        
        // The query is handed over only when text was typed and the search bar is still open.
        // Otherwise an empty query keeps the search line out of the detail header. position comes
        // from this adapter and getItems is its list, so the index points at the tapped item.
        if (filtering && showSearchState) {
            detailFragment = new NewsDetailFragment().setNews(newsAdapter.getItems(), position).setSearchQuery(searchQuery);
        } else {
            detailFragment = new NewsDetailFragment().setNews(newsAdapter.getItems(), position).setSearchQuery("");
        }
        
        pushFragment(detailFragment);
        Analytics.trackEvent("Click", "NewsDetail");
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cacheData) {
        if (cacheData != null) {
            ModelNewsCache newsCache = (ModelNewsCache) cacheData;
            needLoadMore = newsCache.needLoadMore;
            needLoadMoreBackup = needLoadMore;
            // The saved number is the next page to fetch; handleResponse steps it on by one.
            currentPage = newsCache.currentPage - 1;
            // A saved currentPage of 3 becomes 2 above and handleResponse raises it back to 3.
            // handleResponse also rechecks the size, so a cached list of fewer than 10 items sets
            // needLoadMore to false.
            handleResponse(true, newsCache.listNews, null);
        }
        
        cacheLoaded = true;
        
        if (isActiveScreen()) {
            // The refreshing flag is set only when cached items are on screen, so the fresh page 1
            // replaces them rather than being appended after them. With an empty list, page 1 is
            // simply appended.
            if (cacheData != null && newsAdapter != null && newsAdapter.getCount() > 0) {
                refreshing = true;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }
            
            // Paging restarts at 1 whatever the cache held. When the screen isn't active, the
            // restored paging state is kept as it is.
            currentPage = 1;
            needLoadMore = true;
            needLoadMoreBackup = needLoadMore;
            loadData();
        }
    }

    @Override
    protected boolean handleResponse(boolean success, Object data, String errorMsg) {
        if (isSearchActive() && newsAdapter != null && newsAdapter.getItems().size() > 0) {
            hideLoading();
            stopRefreshing();
        }
        
        // A true result from the base class ends handling here, so currentPage and needLoadMore
        // change only for responses it lets through.
        if (super.handleResponse(success, data, errorMsg)) {
            return true;
        }
        
        currentPage++;
        List<ModelNews> newsList = (List<ModelNews>) data;
        
        // A page shorter than the page size means there is nothing more to load
        if (newsList == null || newsList.size() < 10) {
            needLoadMore = false;
        }
        
        needLoadMoreBackup = needLoadMore;
        
        // A refresh replaces the list. Old items are cleared only now, so they stay visible until
        // the new page arrives.
        if (refreshing) {
            refreshing = false;
            if (newsAdapter != null) {
                newsAdapter.clearItems();
            }
        }
        
        newsAdapter.setItems(newsList, needLoadMore);
        
        // The current query is applied again so that newly added items are filtered too.
        if (isSearchActive()) {
            newsAdapter.getFilter().filter(searchQuery);
        }
        
        return false;
    }

    @Override
    protected void loadData() {
        if (!needLoadMore) {
            refreshing = false;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }
        
        super.loadData();
        
        // Once items are on screen the full loading indicator is hidden, so the list stays visible
        // while more load.
        if (newsAdapter != null && newsAdapter.getCount() > 0) {
            hideLoading();
        }
        
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageSize", 10);
        params.put("pageNum", currentPage);
        
        callApi("wsGetNews", params, ModelNews.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object data) {
                handleResponse(success, data, null);
                
                // The cache takes the adapter's getOriginalItems when present, rather than only
                // the page just received. currentPage has already been advanced to the next page
                // to fetch.
                if (data != null) {
                    ModelNewsCache cacheData = new ModelNewsCache();
                    if (newsAdapter != null && newsAdapter.getOriginalItems() != null) {
                        cacheData.listNews.addAll(newsAdapter.getOriginalItems());
                    } else {
                        cacheData.listNews = (List<ModelNews>) data;
                    }
                    cacheData.currentPage = currentPage;
                    cacheData.needLoadMore = needLoadMore;
                    saveCache(cacheData, ModelNewsCache.class);
                }
            }
        });
    }

    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
        
        // Paging is reset only when this screen is in front.
        if (isActiveScreen()) {
            currentPage = 1;
            needLoadMore = true;
            needLoadMoreBackup = needLoadMore;
        }
        
        // Pull-to-refresh ends any active search. An exception from hideSearchBar is swallowed so
        // the refresh goes on.
        try {
            // Pull-to-refresh also closes the search, so the refreshed list is shown unfiltered
            // and filtering no longer passes a query to the detail screen.
            if (isSearchActive()) {
                hideSearchBar();
                filtering = false;
                searchQuery = "";
            }
        } catch (Exception ignored) {
        }
    }

    public void refreshData() {
        if (cacheLoaded) {
            refreshing = true;
            currentPage = 1;
            needLoadMore = true;
            needLoadMoreBackup = needLoadMore;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            loadData();
        } else {
            loadCache(ModelNewsCache.class);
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
                // Filters on every keystroke. filtering stays true until clearSearch clears
                // it.
                newsAdapter.getFilter().filter(s.toString());
                filtering = true;
                searchQuery = s.toString();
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
        filtering = false;
        // isSearchActive is read before super.clearSearch runs. If it is true, the load-more state
        // saved before filtering comes back; otherwise loading more stays off.
        needLoadMore = isSearchActive() ? needLoadMoreBackup : false;
        newsAdapter.setLoadMoreEnabled(needLoadMore);
        super.clearSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing refreshing here means a response that arrives later is appended instead of
        // replacing the list.
        stopRefreshing();
        if (session != null) {
            session.setRefreshNeeded(true);
        }
        refreshing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (newsAdapter != null) {
            newsAdapter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (newsAdapter != null) {
            // onStop released the adapter, so this screen registers itself again as the click
            // listener on every resume.
            newsAdapter.setOnNewsClickListener(this);
        }
        Analytics.trackScreen("News");
        loadInitialData();
    }

    /** Loads the first page when nothing is on screen yet, e.g. after an offline first visit. */
    @Override
    protected void loadInitialData() {
        // Requires cacheLoaded, so it never runs before onCacheLoaded has set up paging. An empty
        // adapter with needLoadMore still true means nothing has been shown yet.
        if (cacheLoaded && newsAdapter != null && newsAdapter.getCount() == 0 && needLoadMore) {
            loadData();
        }
    }
}
