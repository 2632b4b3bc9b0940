/*
 * Pages through a list of service items, one page per item, each showing a list of sub packages
 * loaded from "wsGetServiceDetail". The caller sets it up with the chained setters;
 * setServiceItems creates the pages and picks the starting one. When a page is due, shouldLoadPage
 * requests its detail and hands the result to updatePage; bindPageView builds the page's adapter
 * once and then gives it the detail. Buttons in the list run performAction and update the state of
 * both the sub package and its service item, and tapping a row opens ServiceDetailPagerFragment on
 * that page's sub packages.
 */
package com.mq.myvtg.fragment.serviceDetail;

import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mq.myvtg.adapter.ServiceDetailAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BasePagerFragment;
import com.mq.myvtg.fragment.ServicesFragment;
import com.mq.myvtg.model.ModelBasePageData;
import com.mq.myvtg.model.ModelDoAction;
import com.mq.myvtg.model.ModelServiceDetail;
import com.mq.myvtg.model.ModelServiceDetailSubPackage;
import com.mq.myvtg.model.ModelServiceItem;
import com.mq.myvtg.navigation.ActivityNavigator;
import com.mq.myvtg.util.PackageService;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceDetailFragment extends BasePagerFragment {
    private List<ModelServiceItem> serviceItems = new ArrayList<>();
    /**
     * Passed to each page adapter through setServiceTab; Recommend unless setFilterType is called
     * before pages bind.
     */
    private ServicesFragment.ServiceTab filterType = ServicesFragment.ServiceTab.Recommend;
    /**
     * Name and item of the page currently shown, kept in step by preloadAdjacentPages; the name
     * feeds the title and the item is passed to the sub package pager.
     */
    private String selectedName = "";
    private String searchKeyword = "";
    private ModelServiceItem selectedItem;

    @Override
    protected ViewGroup createPageView(LayoutInflater inflater, ViewGroup container, int position) {
        ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.cell_pager_service_detail, container, false);
        // setClipToOutline exists only from API 21, so older devices draw the page without
        // clipping to its outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pageView.setClipToOutline(true);
        return pageView;
    }

    public ServiceDetailFragment setFilterType(ServicesFragment.ServiceTab filterType) {
        this.filterType = filterType;
        return this;
    }

    /**
     * startPage must be a valid index into the list, or get throws; with a null list no pages are
     * created.
     */
    public ServiceDetailFragment setServiceItems(List<ModelServiceItem> serviceItems, int startPage) {
        this.serviceItems = serviceItems;
        if (serviceItems != null) {
            this.serviceItems = serviceItems;
            initPages(serviceItems.size(), startPage);
            selectedName = serviceItems.get(startPage).name;
            selectedItem = serviceItems.get(startPage);
        }
        return this;
    }

    @Override
    protected String getTitle() {
        // Title is two lines: the service name over the detail label, or the search header over
        // the service name when a keyword was set.
        if (searchKeyword.equals(""))
            return selectedName + "\n" + getString(R.string.label_service_detail);
        else
            return getString(R.string.label_header_service_detail_search, searchKeyword) + "\n" + selectedName;
    }

    @Override
    protected void bindPageView(View pageView, ModelBasePageData pageData) {
        // The page view may itself be the RecyclerView or contain one with id recycleview.
        RecyclerView recycleview = pageView instanceof RecyclerView ? (RecyclerView) pageView : (RecyclerView) pageView.findViewById(R.id.recycleview);
        ServiceDetailAdapter adapter = (ServiceDetailAdapter) recycleview.getAdapter();
        // The adapter and its listeners are created only on the first bind of a page view; later
        // binds reuse it and only reset its detail.
        if (adapter == null) {
            adapter = new ServiceDetailAdapter(new ServiceDetailAdapter.ServiceActionListener() {
                @Override
                public void onAction(View buttonView, final ModelServiceDetailSubPackage service, PackageService.RegistrationAction action, String code, String name, String price) {
                    // The list item of the page on which the button was tapped, whichever page
                    // shows when the result arrives.
                    ModelServiceItem selected = serviceItems.get(viewPager.getCurrentItem());
                    // On failure a generic error is shown; code 1000 marks state 1 and shows the
                    // register label after an unregister, otherwise the subscribed label; code 0
                    // marks state 2 and shows processing. Other codes leave the button text alone.
                    performAction(new BaseFragment.ActionCallback() {
                        @Override
                        public void onResult(boolean success, Object data) {
                            if (!success) {
                                showError(getString(R.string.msg_server_error_unknown));
                            } else {
                                Button btn = ((Button) buttonView);
                                btn.setVisibility(View.VISIBLE);
                                if (data != null) {
                                    ModelDoAction doAction = (ModelDoAction) data;
                                    if (doAction.errorCode == 1000) {
                                        service.state = 1;
                                        selected.state = 1;
                                        btn.setText(action == PackageService.RegistrationAction.UnRegister ? R.string.cell_service_package_register : R.string.label_btn_services_subscribed);
                                        btn.setEnabled(false);
                                    } else if (doAction.errorCode == 0) {
                                        service.state = 2;
                                        selected.state = 2;
                                        btn.setText(R.string.label_services03_btn_processing);
                                        btn.setEnabled(false);
                                    }
                                }
                            }

                        }
                    }, action, code, name, price, null, null, null, null);
                }
            }).setServiceTab(filterType);
            adapter.setItemClickListener(new ServiceDetailAdapter.ItemClickListener() {
                @Override
                public void onItemClick(ModelServiceDetailSubPackage item, int position) {
                    // Opens the pager at the tapped sub package, with selectedItem supplying its
                    // title.
                    ServiceDetailPagerFragment pageFragment = new ServiceDetailPagerFragment().setSubPackages(((ModelServiceDetail) pageData).packages, position, selectedItem);
                    pushFragment(pageFragment);
                }
            });
            recycleview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recycleview.setAdapter(adapter);
        }
        ModelServiceDetail response = (ModelServiceDetail) pageData;
        adapter.setServiceDetail(response);

        // With a single item, the title and selected item come from the loaded detail
        if (serviceItems.size() == 1) {
            // A one-item list may start with a name different from the detail's, so the title is
            // rebuilt from the response.
            selectedName = response.name;
            selectedItem = new ModelServiceItem();
            selectedItem.name = response.name;
            selectedItem.code = response.code;
            selectedItem.iconUrl = response.imgDesUrl;
            refreshHeader();
        }
    }

    /**
     * When the base class agrees, the page's detail is requested by serviceCode; position is
     * captured so each reply updates its own page even when several load at once.
     */
    @Override
    protected boolean shouldLoadPage(final int position) {
        if (!super.shouldLoadPage(position))
            return false;
        ModelServiceItem item = serviceItems.get(position);
        HashMap<String, Object> requestInfo = new HashMap<>();
        requestInfo.put("serviceCode", item.code);
        callApi("wsGetServiceDetail", requestInfo, ModelServiceDetail.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object data) {
                updatePage(success, position, (ModelBasePageData) data);
            }
        });
        return true;
    }

    @Override
    protected void preloadAdjacentPages(int position) {
        super.preloadAdjacentPages(position);
        // Tracks the page now centred so the title and the item handed to the sub package pager
        // match it.
        selectedName = serviceItems.get(position).name;
        refreshHeader();
        selectedItem = serviceItems.get(position);
    }

    @Override
    protected void onRegisterResult(boolean success, ModelDoAction action, String message) {
        super.onRegisterResult(success, action, message);
        if (success) {
            // ServicesFragment is told to refresh before the app returns home.
            sendEvent(ServicesFragment.class.getSimpleName(), "KEY_CHANGE_SERVICE_SUCCESS", null);
            ActivityNavigator.navigate("ACTIVITY_HOME", 6, 0);
        }
    }

    /**
     * A non-empty keyword switches the title to the search form; it must not be null, since
     * getTitle calls equals on it.
     */
    public ServiceDetailFragment setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        return this;
    }
}
