/*
 * Shows two tabs of services, recommended and subscribed, in one RecyclerView by swapping its
 * adapter, with an empty page and a keyword search filter. Data enters through refreshIfNeeded: an
 * empty, unread tab loads its cache, onCacheLoaded hands the cached list to handleResponse and may
 * call loadData, which requests the tab's API and passes the reply to handleResponse before saving
 * it back to the cache. currentTab, the inherited refreshing flag and the per-tab loaded and
 * pending flags are shared by all these steps and decide whether each call reads the cache, calls
 * the API or only hides the loading view. Language changes and service-change events set the
 * pending flags, which are cleared only when that tab's fetch succeeds.
 */
package com.mq.myvtg.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mq.myvtg.adapter.ServiceRecommendAdapter;
import com.mq.myvtg.adapter.ServiceSubscribedAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.config.AppConfigManager;
import com.mq.myvtg.fragment.serviceDetail.ServiceDetailFragment;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.ScreenAnimations;
import com.mq.myvtg.model.ModelAppConfig;
import com.mq.myvtg.model.ModelServiceGroup;
import com.mq.myvtg.model.ModelServiceItem;
import com.mq.myvtg.model.cache.ModelCacheExt;
import com.mq.myvtg.model.cache.ModelServicesRecommendCache;
import com.mq.myvtg.model.cache.ModelServicesSubscribedCache;
import com.mylumitel.selfcare.app.R;

import java.util.List;

/**
 * Acts as its own cache listener, so cache reads started by refreshIfNeeded come back to
 * onCacheLoaded.
 */
public class ServicesFragment extends BaseRefreshFragment implements BaseFragment.CacheListener {

    /**
     * Both buttons share tabClickListener, which tells the tabs apart by view id.
     */
    private TextView btnRecommend;
    private TextView btnSubscribed;

    private View header;

    /**
     * Both adapters are created once in createView and kept while the other tab is shown, so
     * switching back shows the old items without a fetch.
     */
    private ServiceRecommendAdapter recommendAdapter;
    private ServiceSubscribedAdapter subscribedAdapter;

    private RecyclerView recyclerView;
    private LinearLayout emptyPageLayout;
    private ImageView emptyPageImg;
    /**
     * Read again on every onCreateView, even when the cached root view is returned;
     * setEmptyVisible skips the image load while it is null.
     */
    ModelAppConfig appConfig;

    /**
     * Every switch on the tab in this class reads this field, so cache callbacks and API replies
     * are routed by the tab shown when they arrive.
     */
    private ServiceTab currentTab = ServiceTab.Recommend;

    // Search state
    private boolean searchActive = false;
    /**
     * Passed to the detail fragment on item clicks and reapplied whenever new data arrives during
     * a search.
     */
    private String  searchKeyword = "";

    // Whether each tab's cache has already been read
    private boolean recommendLoaded = false;
    /**
     * Once true, refreshIfNeeded no longer reads that tab's cache, and an empty adapter goes
     * straight to loadData.
     */
    private boolean subscribedLoaded  = false;

    // ----------------------------------------------------------------
    // Tabs enum
    // ----------------------------------------------------------------
    public enum ServiceTab {
        /**
         * Each constant stores its button id, but tab lookup goes through fromButtonId.
         */
        Recommend(R.id.btn_recommend),
        Subscribed(R.id.btn_subscribed);

        private int buttonId;
        ServiceTab(int buttonId) { this.buttonId = buttonId; }

        /**
         * Any id other than the recommend button maps to Subscribed.
         */
        public static ServiceTab fromButtonId(int id) {
            return id == R.id.btn_recommend ? Recommend : Subscribed;
        }
    }

    // ----------------------------------------------------------------
    // Fragment lifecycle
    // ----------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appConfig = AppConfigManager.getInstance().getAppConfig();
        // Returns the view already built, so adapters, listeners and loaded data survive the
        // fragment being shown again.
        if (rootView != null) return rootView;
        return createView(R.layout.frgmt_service, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_tab_03);
    }

    /** Builds the view tree and both adapters. */
    private View createView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        // Header setup runs on the fresh view before any child is looked up.
        View rootView = inflater.inflate(layoutId, container, false);
        initHeader(rootView);

        // Header
        header = rootView.findViewById(R.id.header);

        // Tab toggle buttons
        btnRecommend = ((TextView) rootView.findViewById(R.id.btn_recommend));
        btnSubscribed = ((TextView) rootView.findViewById(R.id.btn_subscribed));
        btnRecommend.setOnClickListener(tabClickListener);
        btnSubscribed.setOnClickListener(tabClickListener);
        // Must come after both buttons are found, because it sets their selected state.
        updateTabState();

        // Recommend adapter
        recommendAdapter = new ServiceRecommendAdapter(new ServiceRecommendAdapter.ItemClickListener() {
            @Override
            public void onItemClick(List<ModelServiceItem> items, int position) {
                // The clicked list is passed whole with the position, together with the tab and
                // current keyword.
                pushFragment(new ServiceDetailFragment().setServiceItems(items, position)
                        .setFilterType(ServiceTab.Recommend)
                        .setSearchKeyword(searchKeyword));
            }
        });

        // Empty page
        emptyPageLayout = (LinearLayout) rootView.findViewById(R.id.empty_page_registered_service_layout);
        // The image is looked up inside the empty page layout, not from the root.
        emptyPageImg = (ImageView) emptyPageLayout.findViewById(R.id.empty_page_registered_service_img);

        // Recycler view — starts with the recommend adapter
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The recommend adapter is attached first because currentTab starts as Recommend.
        recyclerView.setAdapter(recommendAdapter);

        // Subscribed adapter
        subscribedAdapter = new ServiceSubscribedAdapter(new ServiceSubscribedAdapter.ItemActionListener() {
            @Override
            public void onItemView(View view, ModelServiceItem item, int position) {}
            @Override
            public void onItemClick(ModelServiceItem item, int position) {
                // Opens the detail screen with every item of the subscribed adapter, not just the
                // clicked one, at the clicked position.
                pushFragment(new ServiceDetailFragment().setServiceItems(subscribedAdapter.getAllItems(), position)
                        .setFilterType(ServiceTab.Subscribed)
                        .setSearchKeyword(searchKeyword));
            }
        }, ServiceTab.Subscribed);

        // Hides the keyboard on any touch of the list; returning false lets the list still scroll
        // and handle clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // Swipe refresh and the cache listener are set up before refreshIfNeeded, which may set
        // the spinner and start a cache read whose result arrives at onCacheLoaded.
        initSwipeRefresh(rootView);
        setCacheListener(this);

        // Load data for the initial tab after cache check
        refreshIfNeeded();

        return rootView;
    }

    /**
     * Toggles the empty-state view.
     * When visible=true the RecyclerView is hidden and the empty page is shown.
     * When visible=false the RecyclerView is restored and the empty page is hidden.
     */
    private void setEmptyVisible(Boolean visible) {
        // The parameter is a boxed Boolean, so passing null throws when it is unboxed here.
        if (visible) {
            recyclerView.setVisibility(View.INVISIBLE);
            // The image URL is chosen by the "registered_service" key and the device's current
            // language.
            if (appConfig != null) {
                String url = appConfig.getEmptyPageLink("registered_service", DeviceUtils.getCurrentLang(getContext()));
                Glide.with(getContext()).load(url).into(emptyPageImg);
            }
            emptyPageLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyPageLayout.setVisibility(View.GONE);
        }
    }

    // ----------------------------------------------------------------
    // Tab management
    // ----------------------------------------------------------------

    /** Marks the button of the current tab as selected. */
    private void updateTabState() {
        // Exactly one button ends up selected; both enum values are handled.
        switch (currentTab) {
            case Recommend:
                btnRecommend.setSelected(true);
                btnSubscribed.setSelected(false);
                break;
            case Subscribed:
                btnRecommend.setSelected(false);
                btnSubscribed.setSelected(true);
                break;
        }
    }

    // Shared tab click listener for both toggle buttons
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while a refresh runs, when the tab is already shown, or while the
            // loading view is visible, so a reply cannot be routed to the other tab mid-load.
            if (isRefreshing()) return;
            final ServiceTab newTab = ServiceTab.fromButtonId(v.getId());
            if (newTab == currentTab) return;
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) return;

            currentTab = newTab;
            updateTabState();

            // Swap the visible adapter
            switch (currentTab) {
                // Each branch also hides the empty page, so an empty state from the subscribed tab
                // does not carry over.
                case Recommend:
                    recyclerView.setAdapter(recommendAdapter);
                    setEmptyVisible(false);
                    break;
                case Subscribed:
                    recyclerView.setAdapter(subscribedAdapter);
                    setEmptyVisible(false);
                    break;
            }
            // Mid-search: apply current keyword to new tab. Not searching: clear filter.
            if (isSearchActive()) {
                // Hidden so the unfiltered list does not flash; for Recommend it reappears after
                // the delayed filter, for Subscribed only if that adapter has items.
                recyclerView.setVisibility(View.INVISIBLE);
                applyFilter(searchKeyword);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                applyFilter("");
            }
            refreshIfNeeded();
        }
    };

    // Set when the labels change; cleared after a successful fetch of the tab.
    private boolean recommendRefreshPending = false;
    /**
     * Set by onLanguageChanged and onEvent; while set, refreshIfNeeded fetches from the API even
     * though the adapter already has items.
     */
    private boolean subscribedRefreshPending = false;
    // The first resume of each tab does not trigger a reload.
    private boolean firstRecommendResume = true;
    /**
     * Cleared only by onResume while that tab is current, so the first resume with each tab shown
     * is skipped even if a refresh is pending.
     */
    private boolean firstSubscribedResume = true;

    /**
     * Filters the active tab's adapter by the keyword.
     * The recommend adapter is filtered after a short delay; the subscribed adapter
     * is only filtered when it has items.
     */
    private void applyFilter(String keyword) {
        // Only the adapter of the tab shown is filtered; the other keeps its previous filter until
        // its tab is shown again.
        switch (currentTab) {
            case Recommend:
                setEmptyVisible(false);
                if (recommendAdapter != null) {
                    try {
                        final String searchText = keyword;
                        // Both runnables go to the current thread's looper with the same 16 ms
                        // delay, so the filter runs before the list is made visible again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recommendAdapter.filter(searchText);
                            }
                        }, 16);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }, 16);
                    } catch (Exception e) {
                        Log.e(tag, " null object reference" + e.getMessage());
                    }
                }
                break;

            case Subscribed: {
                // With an empty subscribed adapter nothing is filtered and the list's visibility
                // is left unchanged.
                if (subscribedAdapter != null && subscribedAdapter.getItems().size() > 0) {
                    subscribedAdapter.getFilter().filter(keyword);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    // ----------------------------------------------------------------
    // CacheListener
    // ----------------------------------------------------------------

    @Override
    public void onCacheLoaded(ModelCacheExt extData) {
        // The cache is cast by the tab shown at callback time, matching the class that
        // refreshIfNeeded asked for on that tab.
        switch (currentTab) {
            case Recommend:
                if(extData != null) {
                    ModelServicesRecommendCache data = (ModelServicesRecommendCache) extData;
                    handleResponse(true, data.listServicesRecommend, null);
                }
                recommendLoaded = true;
                // Example: a cache with 5 items that is not expired shows them and returns without
                // a call; a missing cache leaves the adapter empty, so loadData shows the loading
                // view and calls the API.
                if(isCacheExpired() || (recommendAdapter != null && recommendAdapter.getItemCount() == 0) ) {
                    // Fetch from the API, showing the spinner when cached data was shown
                    if (extData != null) {
                        refreshing = true;
                        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                    }
                } else {
                    // Cached data is fresh and on screen, so no API call is made.
                    return;
                }
                break;
            case Subscribed:
                if(extData != null) {
                    ModelServicesSubscribedCache cachedData = (ModelServicesSubscribedCache) extData;
                    // The subscribed cache holds one list per language; with none for the current
                    // language nothing is shown and the empty adapter forces a fetch.
                    List<ModelServiceItem> list = cachedData.getListPackage(DeviceUtils.getCurrentLang(getContext()));
                    if(list!=null)
                        handleResponse(true, list, null);
                }
                subscribedLoaded = true;
                // When a cache was shown, refreshing is set so loadData fetches behind the swipe
                // spinner instead of returning early.
                if(isCacheExpired() || (subscribedAdapter != null && subscribedAdapter.getItemCount() == 0) ) {
                    // Fetch from the API, showing the spinner when cached data was shown
                    if (extData != null) {
                        refreshing = true;
                        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                    }
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only when the cache was expired or the adapter stayed empty.
        loadData();
    }

    // ----------------------------------------------------------------
    // Data — BaseRefreshFragment contract
    // ----------------------------------------------------------------

    @Override
    // handleResponse is called for cached data and after every API response.
    // Returns true when the base class handled the result itself.
    protected boolean handleResponse(boolean success, Object result, String resultDesc) {

        // While searching with data on screen, hide the loading state
        switch (currentTab) {
            case Recommend:
                if(isSearchActive() && recommendAdapter!=null && recommendAdapter.getItems().size()>0){
                    hideLoading();
                    stopRefreshing();
                }
                break;
            case Subscribed:
                if(isSearchActive() && subscribedAdapter!=null && subscribedAdapter.getItems().size()>0){
                    hideLoading();
                    stopRefreshing();
                }
                break;
            default:
                break;

        }

        // When the base class handles the result itself, no adapter is touched and no filter or
        // empty page is updated.
        if (super.handleResponse(success, result, resultDesc)) return true;

        // A non-empty list of groups goes to the recommend adapter, an empty list to the
        // current tab's adapter, anything else (item lists, null) to the subscribed adapter.
        // Reading the first group throws when the list holds items instead of groups.
        int groupType = -1;
        // Example: three groups give groupType 1 (recommend), an empty list gives 0, and a null
        // result throws on size() and keeps -1, which goes to the subscribed adapter.
        try {
            @SuppressWarnings("unchecked")
            List<ModelServiceGroup> groups = (List<ModelServiceGroup>) result;
            if (groups.size() > 0) {
                List<ModelServiceItem> listServices = groups.get(0).services;

                groupType = 1;
            } else {
                groupType = 0;
            }
        } catch (Exception e) {

        }

        // Every branch clears refreshing, so a later loadData without a pending refresh returns
        // early when items exist.
        if(groupType != -1) {
            if(groupType == 0) {
                if(currentTab != ServiceTab.Recommend){
                    if (refreshing) {
                        refreshing = false;

                    }
                    // An empty list from the subscribed tab clears that adapter, which then shows
                    // the empty page below.
                    subscribedAdapter.setItems((List) result);
                }else {
                    if (refreshing) {
                        refreshing = false;
                    }
                    recommendAdapter.setItems((List) result);
                }
            }else{
                if (refreshing) {
                    refreshing = false;
                }
                recommendAdapter.setItems((List) result);
            }
        }else{
            if (refreshing) {
                refreshing = false;
            }
            subscribedAdapter.setItems((List) result);
        }

        // Re-apply active search so the new data is immediately filtered
        if (isSearchActive()) {
            // Keeps a search running across a reload, filtering the new data with the same
            // keyword.
            applyFilter(searchKeyword);
        }

        switch (currentTab) {
            case Recommend:
                break;
            case Subscribed:

                // Only the subscribed tab toggles the empty page here; the recommend tab never
                // shows it from this method.
                if(subscribedAdapter != null && subscribedAdapter.getItems().size() > 0) {
                    setEmptyVisible(false);
                } else {
                    setEmptyVisible(true);
                }

                break;
        }
        // False tells the caller this class handled the result itself.
        return false;
    }

    // When not refreshing and the adapter already has items, no API call is made.
    @Override
    protected void loadData() {
        // Without a refresh, existing items end the call with no request; an empty adapter shows
        // the full loading view before the fetch.
        if(!refreshing) {
            switch (currentTab) {
                case Recommend:
                    if(recommendAdapter != null && recommendAdapter.getItems().size() > 0){
                        hideLoading();
                        return;
                    }else{
                        showLoading();
                    }
                    break;
                case Subscribed:
                    if(subscribedAdapter != null && subscribedAdapter.getItems().size() > 0){
                        hideLoading();
                        return;
                    }else{
                        showLoading();
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs before the request so the base class can do its own work first.
        super.loadData();

        switch (currentTab) {
            case Recommend:
                if(recommendAdapter != null && recommendAdapter.getItems().size() > 0){
                    hideLoading();
                }
                // During a refresh with items on screen the loading view was hidden just above, so
                // only the swipe spinner shows.
                callApi("wsGetServices", null, ModelServiceGroup.class,
                        new BaseFragment.ApiCallback() {
                            @Override
                            public void onResponse(boolean success, Object res) {
                                // The pending flag is cleared only on success, so a failed fetch
                                // is retried on the next refreshIfNeeded.
                                if(success) recommendRefreshPending = false;
                                handleResponse(success, res, null);
                                // The reply is saved whenever it is non-null, and the recommend
                                // cache keeps the raw group list.
                                if (res != null) {
                                    ModelServicesRecommendCache cache = new ModelServicesRecommendCache();
                                    cache.listServicesRecommend = (List) res;
                                    saveCache(cache, ModelServicesRecommendCache.class);
                                }
                            }
                        });
                break;

            case Subscribed:
                if(subscribedAdapter != null && subscribedAdapter.getItems().size() > 0){
                    hideLoading();
                }
                // Subscribed items are requested as ModelServiceItem, so handleResponse's group
                // read throws and routes them to the subscribed adapter.
                callApi("wsGetCurrentUsedServices", null, ModelServiceItem.class,
                        new BaseFragment.ApiCallback() {
                            @Override
                            public void onResponse(boolean success, Object res) {
                                if(success) subscribedRefreshPending = false;
                                handleResponse(success, res, null);
                                if (res != null) {
                                    ModelServicesSubscribedCache cache = new ModelServicesSubscribedCache();
                                    // Stored under the current language, matching what
                                    // onCacheLoaded reads back.
                                    cache.setListPackage((List<ModelServiceItem>) res, DeviceUtils.getCurrentLang(getContext()));
                                    saveCache(cache, ModelServicesSubscribedCache.class);
                                }
                                // handleResponse runs a second time with the same reply after the
                                // cache is saved.
                                handleResponse(success, res, null);
                            }
                        });
                break;

            default: return;
        }
    }

    // ----------------------------------------------------------------
    // Pull-to-refresh
    // ----------------------------------------------------------------

    @Override
    protected void onPullRefresh() {
        // The base refresh runs first; the search reset after it is wrapped so that any exception
        // is swallowed.
        super.onPullRefresh();
        try {
            // Closes the search bar and empties the keyword, so later replies are not refiltered
            // and detail screens get an empty keyword.
            if (isSearchActive()) {
                hideSearchBar();
                searchActive = false;
                searchKeyword = "";
            }
        } catch (Exception e) {
            // ignore
        }
    }

    // ----------------------------------------------------------------
    // Tab-switch cache flow
    // ----------------------------------------------------------------

    /**
     * Called on creation, on every tab click and on resume.
     * Reads the cache when the adapter is empty, otherwise reloads from the API only when a refresh is pending.
     */
    public void refreshIfNeeded() {
        // Example: an empty, unread tab reads its cache; empty and already read goes to loadData;
        // with items and a pending refresh it fetches behind the spinner; with items and none
        // pending it only hides the loading view.
        switch (currentTab) {
            case Recommend:
                // A null adapter fails this check and takes the path for an adapter with items.
                if(recommendAdapter != null && recommendAdapter.getItemCount() == 0) {
                    if (!recommendLoaded) {
                        loadCache(ModelServicesRecommendCache.class);
                        return; // loadData() is called inside onCacheLoaded
                    }
                    break;
                }
                // Adapter has items already
                hideLoading();
                // Setting refreshing makes loadData skip its early return and call the API while
                // current items stay visible.
                if (recommendRefreshPending) {
                    refreshing = true;
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                    break;
                }
                return; // Show current items without API call
            case Subscribed:
                // Same flow as the recommend tab, using the subscribed cache and flags.
                if(subscribedAdapter != null && subscribedAdapter.getItemCount() == 0) {
                    if (!subscribedLoaded) {
                        loadCache(ModelServicesSubscribedCache.class);
                        return; // loadData() is called inside onCacheLoaded
                    }
                    break;
                }
                // Adapter has items already
                hideLoading();
                if (subscribedRefreshPending) {
                    refreshing = true;
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                    break;
                }
                return; // Show current items without API call
            default: return;
        }
        // Reached for an empty adapter whose cache was already read, or for a pending refresh.
        loadData();
    }

    // ----------------------------------------------------------------
    // Search
    // ----------------------------------------------------------------

    /** Creates the TextWatcher that filters the current tab by the typed keyword. */
    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable text) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; the keyword is trimmed, so "  data " filters by "data".
                searchActive = true;
                searchKeyword = s.toString().trim();
                // Filtering covers only the tab shown; the other tab gets the keyword when it is
                // shown again.
                applyFilter(s.toString().trim());
            }
        };
    }

    @Override
    protected void onSearchCancel() { clearSearch(); }

    /** Clears the active search state. */
    @Override
    protected void clearSearch() {
        // The local flag is cleared before the base class clears its own search state.
        searchActive = false;
        super.clearSearch();
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        // Button labels are reset from resources in the new language.
        btnRecommend.setText(R.string.label_btn_services_recommend);
        btnSubscribed.setText(R.string.label_btn_services_subscribed);
        // Only the recommend adapter refreshes right away, and only when it is shown.
        if (recommendAdapter != null && currentTab == ServiceTab.Recommend) {
            recommendAdapter.refresh();
        }
        // Both tabs reload from the API the next time they are shown.
        recommendRefreshPending = true;
        subscribedRefreshPending = true;
    }

    @Override
    public void onEvent(String sender, String key, Object data) {
        // A service package was registered or unregistered: the shown tab reloads now, the other
        // one when it is shown again.
        if ("KEY_CHANGE_SERVICE_SUCCESS".equals(key)) {
            recommendRefreshPending = true;
            subscribedRefreshPending = true;
            // Only the tab shown reloads now; the other keeps its flag until refreshIfNeeded runs
            // for it.
            refreshIfNeeded();
        }
    }

    @Override
    public void onVisible() {
        // Leaves no spinner or refreshing flag from an earlier visit.
        super.onVisible();
        stopRefreshing();
        refreshing = false;
    }

    // ----------------------------------------------------------------
    // Activity lifecycle
    // ----------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls to the top only when animations are enabled and the list has rows.
        if (ScreenAnimations.animationsEnabled && recyclerView != null && recyclerView.getChildCount() > 0) recyclerView.scrollToPosition(0);
        ScreenAnimations.animateHeader(swipeRefresh, header);
        // Refreshes the subscribed adapter on every resume while that tab is shown, before any
        // reload decision.
        if (currentTab == ServiceTab.Subscribed && subscribedAdapter != null) subscribedAdapter.refresh();
        Analytics.trackScreen("Services");
        refreshHeader();

        // Skip the first resume of each tab; afterwards reload only when a refresh is pending.
        switch (currentTab) {
            case Recommend:
                // The first resume with each tab shown is skipped because createView or the tab
                // click already loaded it.
                if (firstRecommendResume) { firstRecommendResume = false; return; }
                // With a refresh pending, marking the cache as read makes an empty adapter go
                // straight to the API instead of the cache.
                if (recommendRefreshPending) recommendLoaded = true; else return;
                break;
            case Subscribed:
                if (firstSubscribedResume) { firstSubscribedResume = false; return; }
                if (subscribedRefreshPending) subscribedLoaded = true; else return;
                break;
            default: return;
        }
        // Reached only for a later resume with a refresh pending on the tab shown.
        refreshIfNeeded();
    }

    @Override
    public void onStop() {
        // Only delegates to the base class.
        super.onStop();
    }
}
