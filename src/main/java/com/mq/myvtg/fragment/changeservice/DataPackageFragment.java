/*
 * Shows a refreshable, searchable list of data packages and lets the user register one after
 * confirming in a dialog. The first refreshData asks the base class for the cached list, which
 * arrives in onCacheLoaded through the listener set in createView; a cache still valid for the
 * current language is shown at once, then "wsGetAllDataPackages" is called. Each response goes
 * through handleResponse into the adapter and is saved back to the cache under the current
 * language. selectedPackage is shared by the register flow, onRegisterResult and the success
 * event, and each of them updates its state and redraws the list.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mq.myvtg.adapter.DataPackageAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.config.AppConfigManager;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.model.ModelAppConfig;
import com.mq.myvtg.model.ModelDataPackage;
import com.mq.myvtg.model.ModelDoAction;
import com.mq.myvtg.model.cache.ModelCacheExt;
import com.mq.myvtg.model.cache.ModelListDataPackageCache;
import com.mq.myvtg.navigation.ActivityNavigator;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.PackageService;
import com.mylumitel.selfcare.app.R;

import java.util.List;

public class DataPackageFragment extends BaseRefreshFragment implements BaseFragment.CacheListener {
    private ImageView emptyImage;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private DataPackageAdapter adapter;
    /**
     * True while a confirmation dialog is open so that onRegister ignores further taps; it is
     * cleared on confirm, cancel, dismiss, pull refresh and every search keystroke.
     */
    private boolean registering = false;
    /**
     * Last text typed in the search bar; together with searching it decides whether item clicks
     * pass the search text on to the detail screen.
     */
    private String searchText = "";
    private boolean searching = false;
    /**
     * Package the user last confirmed or tapped; cleared at the end of onRegisterResult whether or
     * not registration succeeded.
     */
    private ModelDataPackage selectedPackage;
    /**
     * Read again on each onCreateView call; only used for the empty page picture.
     */
    private ModelAppConfig appConfig;

    /**
     * Builds the screen once: header, swipe refresh, cache listener, list and adapter, then starts
     * loading; setCacheListener must run before refreshData so the first cache result reaches
     * onCacheLoaded.
     */
    private View createView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutId, container, false);
        initHeader(view);
        initSwipeRefresh(view);
        setCacheListener(this);

        emptyLayout = view.findViewById(R.id.empty_page_data_plans_layout);
        emptyImage = (ImageView) emptyLayout.findViewById(R.id.empty_page_data_plans_img);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview_doi_goi);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new DataPackageAdapter(new DataPackageAdapter.DataPackageListener() {
            @Override
            public void onRegister(final Button button, final ModelDataPackage dataPackage, int position) {
                // A second tap while a dialog is showing would otherwise stack another dialog.
                if (registering)
                    return;
                registering = true;
                String message = getString(R.string.msg_confirm_change_data_package, dataPackage.name);
                new ConfirmDialog(getContext()).setMessage(message)
                        .setNegativeButton(getString(R.string.label_btn_close), null)
                        .setPositiveButton(getString(R.string.text_doi_goi), null)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                if (dialog != null)
                                    dialog.dismiss();
                                Analytics.trackEvent("Click", "PackageName", dataPackage.name);
                                selectedPackage = dataPackage;
                                // Registers by package code; the button passed in from the adapter
                                // is updated from the result in the callback below.
                                performAction(PackageService.RegistrationAction.Register, dataPackage.code, null, new BaseFragment.ActionCallback() {
                                    @Override
                                    public void onResult(boolean success, Object data) {
                                        if (data != null) {
                                            ModelDoAction doAction = (ModelDoAction) data;
                                            ModelDataPackage selected = dataPackage;
                                            // Code 1000 shows the package as subscribed and
                                            // disables the button; code 0 marks state 2 and shows
                                            // the processing label; any other code leaves the
                                            // button unchanged.
                                            if (doAction.errorCode == 1000) {
                                                button.setText(R.string.label_btn_services_subscribed);
                                                button.setEnabled(false);
                                            } else if (doAction.errorCode == 0) {
                                                selected.state = 2;
                                                if (selected.state == 2) {
                                                    button.setText(R.string.label_services03_btn_processing);
                                                    button.setEnabled(false);
                                                } else {
                                                    button.setText(R.string.label_btn_doigoi);
                                                    button.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                });
                                // This is cleared as soon as performAction is called, not when its
                                // callback runs, so a new confirmation can open while the request
                                // is still pending.
                                registering = false;
                            }

                            @Override
                            public void onCancel(ConfirmDialog dialog) {
                                // Cancel and dismiss both clear the flag so the next tap can open
                                // a new dialog.
                                super.onCancel(dialog);
                                registering = false;
                            }

                            @Override
                            public void onDismiss(ConfirmDialog dialog) {
                                super.onDismiss(dialog);
                                registering = false;
                            }
                        }).show();
            }

            @Override
            public void onItemClick(ModelDataPackage dataPackage, final int position) {
                selectedPackage = dataPackage;
                boolean hasSearch = isSearchActive();
                // The search text goes to the detail screen only when the search bar is active and
                // the user has typed since the last clearSearch.
                if (searching && hasSearch)
                    pushFragment(new DataPackageDetailFragment().setSearchText(searchText).setPackages(adapter.getItems(), position));
                else
                    pushFragment(new DataPackageDetailFragment().setPackages(adapter.getItems(), position));
            }
        });
        recyclerView.setAdapter(adapter);
        // Any touch on the list hides the keyboard; returning false leaves scrolling and item taps
        // to the RecyclerView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        // Before the cache is read this loads the cache; after that it goes straight to the
        // service (see refreshData).
        refreshData();

        return view;
    }

    @Override
    protected boolean showsSearchButton() {
        return true;
    }

    @Override
    protected int getButtonBackground() {
        return R.drawable.bg_btn_state_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appConfig = AppConfigManager.getInstance().getAppConfig();
        // An existing rootView is returned without rebuilding the list, but appConfig above is
        // still refreshed.
        if (rootView != null)
            return rootView;
        return createView(R.layout.frgmt_doi_goi, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_doigoi);
    }

    /**
     * A cache that fails isCacheValid for the current language is deleted rather than shown.
     * cacheLoaded is set afterwards, whatever the outcome, so later refreshData calls skip the
     * cache and load from the service.
     */
    @Override
    public void onCacheLoaded(ModelCacheExt cache) {
        if (cache != null) {
            if (cache.isCacheValid(DeviceUtils.getCurrentLang(getContext()))) {
                List<ModelDataPackage> dataPackages = ((ModelListDataPackageCache) cache).getListPackage(DeviceUtils.getCurrentLang(getContext()));
                if (dataPackages != null)
                    handleResponse(true, dataPackages, null);
            } else {
                ModelCacheExt.clearCache(getContext(), ModelListDataPackageCache.class);
            }
        }

        cacheLoaded = true;
        if (isActiveScreen()) {
            // When cached items are already on screen, refreshing makes handleResponse clear them
            // before adding the fresh list, instead of appending; for example 5 cached plus 6
            // fetched gives 6 rows, not 11.
            if (cache != null && adapter != null && adapter.getItemCount() > 0) {
                refreshing = true;
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(true);
            }
            loadData();
        }
    }

    @Override
    protected void onRegisterResult(boolean success, ModelDoAction action, String message) {
        super.onRegisterResult(success, action, message);
        if (success) {
            if (selectedPackage != null) {
                // Code 1000 marks the package state 1, any other successful result state 2, and
                // the list is redrawn before going home.
                if (action != null && action.errorCode == 1000) {
                    selectedPackage.state = 1;
                } else {
                    selectedPackage.state = 2;
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            ActivityNavigator.navigate("ACTIVITY_HOME", 6, 0);
        }
        selectedPackage = null;
    }

    @Override
    protected boolean handleResponse(boolean success, Object response, String message) {
        // While a search is active and the list already has items, the response is dropped so the
        // filtered list is not overwritten; only the loading and refresh indicators are stopped.
        if (isSearchActive() && adapter != null && adapter.getAllItems().size() > 0) {
            hideLoading();
            stopRefreshing();
            return true;
        }

        // When the base class handles the response (it returns true), the list is left as it is.
        if (super.handleResponse(success, response, message))
            return true;

        if (refreshing) {
            refreshing = false;
            if (adapter != null)
                adapter.clear();
        }

        if (adapter != null) {
            // The response is cast to a list of ModelDataPackage without a check, so callers must
            // pass that type.
            adapter.addItems((List<ModelDataPackage>) response);
        }
        // No plans: the empty page with the configured picture for the current language.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty && appConfig != null)
            Glide.with(getContext()).load(appConfig.getEmptyPageLink("data_plans", DeviceUtils.getCurrentLang(getContext()))).into(emptyImage);
        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();

        // With items already on screen the loading indicator is hidden, so the cached list stays
        // visible while the request runs.
        if (adapter != null && adapter.getItemCount() > 0)
            hideLoading();

        callApi("wsGetAllDataPackages", null, ModelDataPackage.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object data) {
                // The list is updated first and only then saved, under the current language, so
                // the next cache load for that language shows it.
                handleResponse(success, data, null);
                if (data != null) {
                    ModelListDataPackageCache cache = new ModelListDataPackageCache();
                    List<ModelDataPackage> dataPackages = (List<ModelDataPackage>) data;
                    if (dataPackages != null) {
                        cache.setListPackage(dataPackages, DeviceUtils.getCurrentLang(getContext()));
                        saveCache(cache, ModelListDataPackageCache.class);
                    }
                }
            }
        });
    }

    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
        try {
            // Closing the search here matters because handleResponse drops responses while a
            // search is active, which would keep the reloaded list off the screen.
            if (isSearchActive()) {
                hideSearchBar();
                searching = false;
                searchText = "";
            }
        } catch (Exception e) {
        }
        registering = false;
    }

    public void refreshData() {
        // Once the cache has been read, a refresh sets refreshing so the new response replaces the
        // list; before that, loadCache leads to onCacheLoaded, which calls loadData itself.
        if (cacheLoaded) {
            refreshing = true;
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(true);
            loadData();
        } else {
            loadCache(ModelListDataPackageCache.class);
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
                // Each keystroke filters the adapter with the whole current text and records it
                // for item clicks; an open confirmation is no longer tracked.
                adapter.getFilter().filter(s.toString());
                searching = true;
                searchText = s.toString();
                registering = false;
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
        // Resetting searching first means item clicks stop passing the search text even if the
        // base clearSearch leaves text behind.
        searching = false;
        super.clearSearch();
    }

    @Override
    public void onEvent(String eventTarget, String eventKey, Object eventData) {
        // Sent by ServiceDetailPagerFragment after a successful registration; eventKey must not be
        // null, since equals is called on it. Only the package last selected here is marked state
        // 2.
        if (eventKey.equals("KEY_CHANGE_DATA_PKG_SUCCESS")) {
            if (selectedPackage != null) {
                selectedPackage.state = 2;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("ChangeDataPackage");
        // Runs on every resume, so data changed on another screen is reloaded when the user comes
        // back.
        refreshOnLeave();
    }

    /** Reloads the plans when the subscriber's data changed while this screen was away. */
    private void refreshOnLeave() {
        if (session.refreshNeeded && rootView != null)
            refreshData();
    }
}
