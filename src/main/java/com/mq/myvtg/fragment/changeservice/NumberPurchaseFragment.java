/*
 * Fetches the info for one number service and shows its name, HTML description and image. The
 * service is either buying a number (the default) or changing it, chosen through setType. A button
 * then opens NumberSearchFragment with the fetched info and the same type. The type also picks the
 * title, the button label, the service code sent and the analytics screen name. The content stays
 * hidden until a fetch succeeds.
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
import com.mq.myvtg.model.ModelServiceInfo;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class NumberPurchaseFragment extends BaseFragment {

    private WebView contentWebView;
    private ImageView introImage;
    private TextView titleView;
    private PackageService.ServiceType type = PackageService.ServiceType.MuaSo;
    private ModelServiceInfo serviceInfo;
    private View contentView;

    /**
     * Sends the service code for the current type with the subscriber type, showing the loading
     * indicator until any response arrives. On failure the content stays hidden and serviceInfo
     * keeps its old value.
     */
    private void loadServiceInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("serviceCode", type.getCode());
        params.put("subType", session.getSubType());
        showLoading();
        callApi("wsGetServiceInfo", params, ModelServiceInfo.class, new ApiCallback() {
            @Override
            public void onResponse(boolean success, Object result) {
                hideLoading();
                if (success) {
                    contentView.setVisibility(View.VISIBLE);
                    serviceInfo = ((ModelServiceInfo) result);
                    titleView.setText(serviceInfo.name);
                    // "nowrap" is swapped for "normal" so the HTML description can wrap in the
                    // WebView.
                    contentWebView.loadDataWithBaseURL(null, serviceInfo.fullDes.replace("nowrap", "normal"), "text/html; charset=utf-8", "UTF-8", null);
                    AppUtils.loadImage(getActivity(), introImage, serviceInfo.imgDesUrl, R.drawable.img_introduce);
                }
            }
        });
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view already held in the base class's rootView field is reused, so the fetch is not
        // sent again.
        if (rootView != null) {
            return rootView;
        }
        View rootView = inflater.inflate(R.layout.frgmt_muaso_01, container, false);
        initHeader(rootView);
        Button searchButton = (Button) rootView.findViewById(R.id.btn_muaso);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before a successful fetch, serviceInfo is still null and is handed on that way.
                pushFragment(new NumberSearchFragment().setServiceInfo(serviceInfo).setType(type));
            }
        });
        // The label is fixed here from the type, so setType has to be called before the view is
        // created to change it.
        searchButton.setText(getString((type == PackageService.ServiceType.DoiSo) ? R.string.label_btn_number_change : R.string.label_number_purchase));

        introImage = (ImageView) rootView.findViewById(R.id.img_intro);
        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        contentWebView = (WebView) rootView.findViewById(R.id.txt_content);
        AppUtils.setupWebView(contentWebView);
        contentView = rootView.findViewById(R.id.content);
        // Hidden until loadServiceInfo's callback receives a successful response.
        contentView.setVisibility(View.GONE);
        loadServiceInfo();
        return rootView;
    }

    /**
     * Returns this for chaining. The type is read in onCreateView and loadServiceInfo, so it must
     * be set before the fragment is shown.
     */
    public NumberPurchaseFragment setType(PackageService.ServiceType type) {
        this.type = type;
        return this;
    }

    @Override
    protected String getTitle() {
        return getString((type == PackageService.ServiceType.DoiSo) ? R.string.label_number_change : R.string.label_number_purchase);
    }

    @Override
    public void onResume() {
        super.onResume();
        String logId;
        // Types other than buying and changing a number record no screen.
        if (type == PackageService.ServiceType.MuaSo)
            logId = "BuyIsdn";
        else if (type == PackageService.ServiceType.DoiSo)
            logId = "ChangeIsdn";
        else return;
        Analytics.trackScreen(logId);
    }
}
