/*
 * Pages through data package details. setPackages copies the list and sizes the pager to it.
 * shouldLoadPage fetches wsGetDataPackageInfo for a page's package code and hands the reply to
 * updatePage, and bindPageView fills the page and wires its change button. The button opens a
 * confirm dialog and registers the package. A successful registration triggers onRegisterResult,
 * which notifies DataPackageFragment and navigates home. Page indexes and the pager's current item
 * both index dataPackages, so setPackages must run before pages load.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BasePagerFragment;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.model.ModelBasePageData;
import com.mq.myvtg.model.ModelDataPackage;
import com.mq.myvtg.model.ModelDataPackageInfo;
import com.mq.myvtg.model.ModelDoAction;
import com.mq.myvtg.navigation.ActivityNavigator;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService.RegistrationAction;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataPackageDetailFragment extends BasePagerFragment {
    /**
     * Position i matches pager page i; it is used for package codes and names.
     */
    private List<ModelDataPackage> dataPackages = new ArrayList();
    private View clickedView;
    /**
     * An empty value selects the plain title; any other text selects the search title.
     */
    private String searchText = "";

    @Override
    protected ViewGroup createPageView(LayoutInflater inflater, ViewGroup parent, int position) {
        ViewGroup currentView = (ViewGroup) inflater.inflate(R.layout.cell_pager_doi_goi_detail, parent, false);
        // Outline clipping needs API 21, so older versions draw the page unclipped.
        if (Build.VERSION.SDK_INT >= 21) {
            currentView.setClipToOutline(true);
        }
        return currentView;
    }

    /**
     * A null list is ignored, keeping the earlier packages and pages. Returns this so it can chain
     * with setSearchText.
     */
    public DataPackageDetailFragment setPackages(List<ModelDataPackage> packages, int selectedIndex) {
        if (packages != null) {
            if (this.dataPackages == null) {
                this.dataPackages = new ArrayList();
            }
            this.dataPackages.clear();
            this.dataPackages.addAll(packages);
            // The page count equals the list size; for example, five packages with selectedIndex 2
            // give pages 0 to 4, starting on the third.
            initPages(packages.size(), selectedIndex);
        }
        return this;
    }

    @Override
    protected String getTitle() {
        // For example, with searchText "4G" the title is label_doigoi_detail_search formatted with
        // "4G".
        if (this.searchText.equals("")) {
            return getString(R.string.label_doigoi);
        }
        return getString(R.string.label_doigoi_detail_search, this.searchText);
    }

    @Override
    protected void bindPageView(View pageView, ModelBasePageData pageData) {
        // A null page model skips binding, so the inflated page stays unfilled until data arrives.
        final ModelDataPackageInfo info = (ModelDataPackageInfo) pageData;
        if (info != null) {
            ImageView imgSrc = (ImageView) pageView.findViewById(R.id.iv_img_goi_data);
            TextView tvTitle = (TextView) pageView.findViewById(R.id.tv_chi_tiet_ten_goi);
            WebView webview = (WebView) pageView.findViewById(R.id.webview);
            AppUtils.setupWebView(webview);
            final Button btnChange = (Button) pageView.findViewById(R.id.btn_doi_goi);
            btnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataPackageDetailFragment.this.clickedView = v;
                    // The package name comes from the pager's current item at tap time, not from
                    // the page this button was bound to.
                    new ConfirmDialog(DataPackageDetailFragment.this.getActivity()).setMessage(DataPackageDetailFragment.this.getString(R.string.msg_confirm_change_data_package, DataPackageDetailFragment.this.dataPackages.get(DataPackageDetailFragment.this.viewPager.getCurrentItem()).name)).setNegativeButton(DataPackageDetailFragment.this.getString(R.string.label_btn_close), null).setPositiveButton(DataPackageDetailFragment.this.getString(R.string.text_doi_goi), null).setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            dialog.dismiss();
                            Analytics.trackEvent("Click", "ChangeDataPackage", "PackageName", DataPackageDetailFragment.this.viewPager.getCurrentItem());
                            // The package code is also taken from the current item when the user
                            // accepts the dialog.
                            DataPackageDetailFragment.this.performAction(RegistrationAction.Register, DataPackageDetailFragment.this.dataPackages.get(DataPackageDetailFragment.this.viewPager.getCurrentItem()).code, null, new BaseFragment.ActionCallback() {
                                @Override
                                public void onResult(boolean success, Object data) {
                                    // A failed request leaves the button for another try. Setting
                                    // state 2 keeps the button disabled as processing if this page
                                    // is bound again.
                                    if (!success)
                                        return;
                                    btnChange.setEnabled(false);
                                    btnChange.setText(R.string.label_services03_btn_processing);
                                    info.state = 2;
                                }
                            });
                        }
                    }).show();
                }
            });
            AppUtils.loadImage(getActivity(), imgSrc, info.imgDesUrl, R.drawable.img_introduce);
            tvTitle.setText(info.name);
            if (info.fullDes != null) {
                // let long description text wrap inside the WebView
                webview.loadDataWithBaseURL(null, info.fullDes.replace("nowrap", "normal"), "text/html; charset=utf-8", "UTF-8", null);
            }
            // State 2 marks a request in progress, and it survives rebinding. Any other state
            // restores the normal label and enables the button.
            if (info.state == 2) {
                btnChange.setVisibility(View.VISIBLE);
                btnChange.setText(R.string.label_services03_btn_processing);
                btnChange.setEnabled(false);
            } else {
                btnChange.setText(R.string.label_btn_doigoi);
                btnChange.setEnabled(true);
            }
            // Registered packages hide the button but keep its space, which overrides the
            // visibility set just above.
            if (info.isRegistered()) {
                btnChange.setVisibility(View.INVISIBLE);
            } else {
                btnChange.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRegisterResult(boolean success, ModelDoAction result, String message) {
        // The base handling runs first. Only on success is the package list screen notified and
        // navigation started.
        super.onRegisterResult(success, result, message);
        if (success) {
            sendEvent(DataPackageFragment.class.getSimpleName(), "KEY_CHANGE_DATA_PKG_SUCCESS", null);
            ActivityNavigator.navigate("ACTIVITY_HOME", 6, 0);
        }
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean shouldLoadPage(final int page) {
        // The request is made only when the base class allows the page, and true tells the caller
        // a fetch began.
        if (!super.shouldLoadPage(page)) {
            return false;
        }
        String packageCode = this.dataPackages.get(page).code;
        HashMap<String, Object> params = new HashMap<>();
        params.put("packageCode", packageCode);
        callApi("wsGetDataPackageInfo", params, ModelDataPackageInfo.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object model) {
                // The page index is captured per request, so replies arriving in any order update
                // their own pages.
                DataPackageDetailFragment.this.updatePage(success, page, (ModelBasePageData) model);
            }
        });
        return true;
    }

    @Override
    protected void preloadAdjacentPages(int page) {
        // Only defers to the base preloading of neighbouring pages.
        super.preloadAdjacentPages(page);
    }

    /**
     * Returns this for chaining. The text affects only the title.
     */
    public DataPackageDetailFragment setSearchText(String text) {
        this.searchText = text;
        return this;
    }
}
