/*
 * Shows the SIM change service page. When the view is first built, loadData asks wsGetServiceInfo
 * for the DoiSim service code and subscriber type. handleResponse then fills the name, HTML
 * description and banner, and shows the button that pushes ChangeSimDetailFragment. The base
 * classes drive refreshing and response handling.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.model.ModelServiceInfo;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService.ServiceType;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class ChangeSimFragment extends BaseRefreshFragment {
    private Button btnChangeSim;
    private TextView tvName;
    private WebView webDescription;
    private ImageView imgBanner;

    private View createView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutId, container, false);
        initSwipeRefresh(view);
        initHeader(view);
        this.btnChangeSim = (Button) view.findViewById(R.id.btn_doi_sim);
        this.tvName = (TextView) view.findViewById(R.id.tv_name);
        this.webDescription = (WebView) view.findViewById(R.id.tv_description);
        AppUtils.setupWebView(this.webDescription);
        this.imgBanner = (ImageView) view.findViewById(R.id.img_banner);
        this.btnChangeSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeSimFragment.this.pushFragment(new ChangeSimDetailFragment());
            }
        });
        // Data is fetched while the view is first built. Later onCreateView calls return rootView
        // and do not fetch again.
        loadData();
        return view;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView != null) {
            return this.rootView;
        }
        return createView(R.layout.frgmt_doi_sim, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_util_item_doisim);
    }

    @Override
    protected boolean handleResponse(boolean success, Object model, String message) {
        // The base class handles the response first. When it returns true, the model here is not
        // read.
        if (super.handleResponse(success, model, message)) {
            return true;
        }
        ModelServiceInfo info = (ModelServiceInfo) model;
        // A null model leaves every view untouched, so the change button keeps its layout
        // visibility.
        if (info != null) {
            if (info.name != null) {
                this.tvName.setText(info.name);
            }
            if (info.fullDes != null) {
                // let long description text wrap inside the WebView
                this.webDescription.loadDataWithBaseURL(null, info.fullDes.replace("nowrap", "normal"), "text/html; charset=utf-8", "UTF-8", null);
            }
            if (info.imgDesUrl != null) {
                AppUtils.loadImage(getActivity(), this.imgBanner, info.imgDesUrl, R.drawable.place_hole_image);
            }
            // The button is shown only once service info has arrived, so the detail screen opens
            // after a successful load.
            this.btnChangeSim.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();
        HashMap<String, Object> params = new HashMap<>();
        params.put("serviceCode", ServiceType.DoiSim.getCode());
        params.put("subType", session.getSubType());
        callApi("wsGetServiceInfo", params, ModelServiceInfo.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object model) {
                // The message is always null on this path.
                ChangeSimFragment.this.handleResponse(success, model, null);
            }
        });
    }

    @Override
    protected void onPullRefresh() {
        // Only defers to the base refresh behaviour.
        super.onPullRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the screen view on every resume, including returns from the detail screen.
        Analytics.trackScreen("ChangeSIM");
    }
}
