/*
 * Pages through the sub packages of one service, one page per sub package, each with an image,
 * name, HTML description and a register or unregister button. Pages load no data from the network:
 * shouldLoadPage passes the stored sub package to updatePage as that page's data. setSubPackages
 * must be called before the screen is shown, because it creates the pages and stores the service
 * item used by the title and by state updates. A successful registration notifies
 * DataPackageFragment and ServicesFragment through events and returns home.
 */
package com.mq.myvtg.fragment.serviceDetail;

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
import com.mq.myvtg.fragment.ServicesFragment;
import com.mq.myvtg.fragment.changeservice.DataPackageFragment;
import com.mq.myvtg.model.ModelBasePageData;
import com.mq.myvtg.model.ModelDoAction;
import com.mq.myvtg.model.ModelServiceDetailSubPackage;
import com.mq.myvtg.model.ModelServiceItem;
import com.mq.myvtg.navigation.ActivityNavigator;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailPagerFragment extends BasePagerFragment {
    private List<ModelServiceDetailSubPackage> subPackages = new ArrayList<>();
    private ModelServiceItem serviceItem;

    @Override
    protected ViewGroup createPageView(LayoutInflater inflater, ViewGroup container, int position) {
        ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.cell_pager_service_detail_pager, container, false);
        // setClipToOutline exists only from API 21; older devices skip the clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pageView.setClipToOutline(true);
        return pageView;
    }

    /**
     * The given list is copied into this fragment's own list; a null list changes nothing, not
     * even serviceItem, which getTitle still needs.
     */
    public ServiceDetailPagerFragment setSubPackages(List<ModelServiceDetailSubPackage> subPackages, int startPage, ModelServiceItem serviceItem) {
        if (subPackages != null) {
            if (this.subPackages == null)
                this.subPackages = new ArrayList<>();
            this.subPackages.clear();
            this.subPackages.addAll(subPackages);
            initPages(subPackages.size(), startPage);
            this.serviceItem = serviceItem;
        }
        return this;
    }

    @Override
    protected String getTitle() {
        return serviceItem.name + "\n" + getString(R.string.label_service_detail);
    }

    @Override
    protected void bindPageView(View view, ModelBasePageData pageData) {
        final ModelServiceDetailSubPackage pageResponse = (ModelServiceDetailSubPackage) pageData;
        // Null page data leaves the page view as it was.
        if (pageResponse == null)
            return;
        ImageView ivImage = view.findViewById(R.id.iv_img_service);
        TextView tvServiceDes = view.findViewById(R.id.tv_service_des);
        final WebView webView = view.findViewById(R.id.webview);
        AppUtils.setupWebView(webView);
        final Button registerButton = view.findViewById(R.id.btn_register);
        // regisState picks both the label and the action: true means the button unregisters, false
        // means it registers.
        registerButton.setText(pageResponse.regisState ? R.string.cell_service_package_unregister : R.string.cell_service_package_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction(new BaseFragment.ActionCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        if (!success) {
                            showError(getString(R.string.msg_server_error_unknown));
                        } else {
                            registerButton.setVisibility(View.VISIBLE);
                            if (data != null) {
                                ModelDoAction doAction = (ModelDoAction) data;
                                if (doAction.errorCode == 1000) {
                                    pageResponse.state = 1;
                                    serviceItem.state = 1;
                                    // After code 1000 the button shows the register label if it
                                    // had unregistered, otherwise the subscribed label; both the
                                    // sub package and the parent service item take the new state.
                                    registerButton.setText(pageResponse.regisState ? R.string.cell_service_package_register : R.string.label_btn_services_subscribed);
                                    registerButton.setEnabled(false);
                                } else if (doAction.errorCode == 0) {
                                    pageResponse.state = 2;
                                    serviceItem.state = 2;
                                    registerButton.setText(R.string.label_services03_btn_processing);
                                    registerButton.setEnabled(false);
                                }
                            }
                        }
                    }
                }, pageResponse.regisState ? PackageService.RegistrationAction.UnRegister : PackageService.RegistrationAction.Register, pageResponse.code, pageResponse.name, pageResponse.price, null, null, null, null);
            }
        });
        AppUtils.loadImage(getContext(), ivImage, pageResponse.iconUrl, R.drawable.img_introduce);
        tvServiceDes.setText(pageResponse.name);
        if (pageResponse.fullDes != null) {
            // Replacing "nowrap" with "normal" lets text wrap to the WebView width; with no
            // description the WebView stays empty.
            webView.loadDataWithBaseURL(null, pageResponse.fullDes.replace("nowrap", "normal"), "text/html; charset=utf-8", "UTF-8", null);
        }
    }

    @Override
    protected void onRegisterResult(boolean success, ModelDoAction action, String message) {
        super.onRegisterResult(success, action, message);
        if (success) {
            // DataPackageFragment marks its selected package state 2 on this event.
            sendEvent(DataPackageFragment.class.getSimpleName(), "KEY_CHANGE_DATA_PKG_SUCCESS", null);
            sendEvent(ServicesFragment.class.getSimpleName(), "KEY_CHANGE_SERVICE_SUCCESS", null);
            ActivityNavigator.navigate("ACTIVITY_HOME", 6, 0);
        }
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean shouldLoadPage(int position) {
        if (!super.shouldLoadPage(position))
            return false;
        ModelServiceDetailSubPackage item = subPackages.get(position);
        // The page is filled at once from memory and reported as successful.
        updatePage(true, position, item);
        return true;
    }

    @Override
    protected void preloadAdjacentPages(int position) {
        super.preloadAdjacentPages(position);
    }
}
