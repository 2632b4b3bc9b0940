/*
 * Hosts a WebView that shows a service page for one service code and lets the page's JavaScript
 * call back into the app through a bridge registered as "Android". The caller sets the title and
 * service code before the view is created. setupWebView then fixes serviceType to "ASP" and starts
 * loading at once. loadServiceContent either fetches a page URL, caching it per service code and
 * language, or fetches HTML and loads it as data. The bridge confirms page-requested actions,
 * calls the API and shows the page's own result texts, loads function pages, and dials USSD codes
 * once call permission is granted.
 */
package com.mq.myvtg.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.navigation.ActivityNavigator;
import com.mq.myvtg.model.ModelAdvancedServiceInfo;
import com.mq.myvtg.model.ModelDoAction;
import com.mq.myvtg.model.ModelServiceFunctionPage;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.Logger;
import com.mylumitel.selfcare.app.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * JavaScript is enabled on purpose because the loaded pages drive actions through the bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
public class VasFunctionFragment extends BaseRefreshFragment {
    /**
     * Taken from the inflater on each onCreateView; the bridge uses it to start activities and
     * request permissions.
     */
    private Context context;
    private WebView webView;
    private String pageTitle;
    private String serviceCode;
    private ModelAdvancedServiceInfo advancedInfo;
    private ModelServiceFunctionPage functionPage;
    /**
     * Chooses the loadServiceContent branch used by loadData; set to "ASP" in setupWebView.
     */
    private String serviceType;
    private HashMap<String, Object> requestParams;
    /**
     * True after a pull-to-refresh, which makes loadData skip both caches.
     */
    private boolean needRefresh;
    /**
     * Parses the JSON parameter strings the page passes to the bridge.
     */
    public ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Swipe refresh and header are set up before the WebView, because setupWebView starts loading
     * straight away.
     */
    private View inflateView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(layoutId, container, false);
        initSwipeRefresh(v);
        initHeader(v);
        setupWebView(v);
        return v;
    }


    private void setupWebView(View v) {
        webView = v.findViewById(R.id.vasfunctwebview);
        webView.setWebChromeClient(new FunctionChromeClient());
        // The page reaches these methods as window.Android; the bridge gets the context assigned
        // in onCreateView, which runs before this.
        webView.addJavascriptInterface(new JsBridge(context), "Android");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        AppUtils.setupWebView(webView);
        HashMap<String, Object> param = new HashMap<>();
        param.put("serviceCode", serviceCode);
        // Every first load uses the ASP path with only serviceCode as a parameter, and cache use
        // is allowed.
        serviceType = "ASP";
        requestParams = param;
        needRefresh = false;
        loadData();
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before the rootView check so the stored context follows the current inflater
        // even when the cached view is returned.
        context = inflater.getContext();
        if (rootView != null) {
            return rootView;
        }
        return inflateView(R.layout.frgmt_vas_function, inflater, container);
    }

    @Override
    protected String getTitle() {
        return pageTitle;
    }

    class FunctionChromeClient extends WebChromeClient {

    }

    class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void closePage(String message) {
        }


        /**
         * Shows the page-supplied message in a confirm dialog; only the confirm button triggers
         * the action, and closing does nothing.
         */
        @JavascriptInterface
        public void doActionService(final String requestName, final String actionName, String message, final String onSuccess, final String onError, final String actionType, final String serviceCode, final String params) {
            new ConfirmDialog(getActivity())
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.label_btn_close), null)
                    .setPositiveButton(getString(R.string.label_btn_confirm_agree), null)
                    .setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            if(dialog != null)
                                dialog.dismiss();
                            AppUtils.showLoading(getActivity());
                            handleAction(requestName, actionName, actionType, serviceCode, params, onSuccess, onError);
                        }
                    }).show();
        }

        @JavascriptInterface
        public void wsGetServiceFuntionPage(String params) {
            Logger.debug(tag, "wsGetServiceFuntionPage");

            try {
                Map<String, Object> mapParams = objectMapper.readValue(params, Map.class);
                HashMap<String, Object> requestParams = new HashMap<>();
                for (String key: mapParams.keySet()){
                    requestParams.put(key, mapParams.get(key));
                }
                loadServiceContent("SFP", requestParams, false);
            } catch (IOException e) {
                Logger.debug("VasBridge", e.getMessage());
            }
        }

        @JavascriptInterface
        public void sendUssd(String requestName, String actionName, String ussd_code) {
            // "#" becomes "%23" because in a tel: URI a raw "#" would start a fragment and cut the
            // code; for example "*100#" is dialled as "*100%23".
            String encodedHash = Uri.encode("#");
            ussd_code = ussd_code.replace("#", encodedHash);
            // Without permission, nothing is dialled; the user gets a toast and has to trigger the
            // call again after granting.
            if(hasCallPermission()) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd_code));
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Permission denied!", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * When CALL_PHONE is not granted, it requests it with request code 1 and returns false at
         * once, without waiting for the answer. The context must be an Activity for the cast to
         * succeed.
         */
        private Boolean hasCallPermission(){
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED){
                if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.CALL_PHONE)){
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.CALL_PHONE}, 1);
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
                return false;
            }
            return true;
        }

        /**
         * Builds the request from actionType and serviceCode, adding params only when non-empty.
         * actionName picks the path: performDoActionService parses actionType as an int, and a
         * non-numeric value throws NumberFormatException; requestObject calls the API named by
         * requestName. Any other actionName does nothing.
         */
        private void handleAction(String requestName, final String actionName, String actionType,  String serviceCode,  String params,
                                  final String onSuccess, final String onError) {
            //call API de thuc hien
            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("actionType", actionType);
            requestParams.put("serviceCode", serviceCode);
            if(params != null && !params.isEmpty())
                requestParams.put("params", params);
            if(actionName.equalsIgnoreCase("performDoActionService")) {
                performAction(requestName, Integer.parseInt(actionType), serviceCode, requestParams, new ActionCallback() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        showActionResult(success, onSuccess, onError);
                    }
                });
            } else if (actionName.equalsIgnoreCase("requestObject")) {
                AppUtils.showLoading(getActivity());
                callApi(requestName, requestParams, null, new ApiCallback() {
                    @Override
                    public void onResponse(boolean success, Object data) {
                        AppUtils.hideLoading();
                        showActionResult(success, onSuccess, onError);
                    }
                });
            }
        }

        /**
         * Hides the loading indicator. On failure it shows onError only when the page supplied
         * one. On success it shows onSuccess and navigates to the home activity.
         */
        private void showActionResult( boolean success,String onSuccess,String onError) {

                    AppUtils.hideLoading();
            if (!success) {
                if (onError != null)
                    AppUtils.showError(getActivity(), onError);
            } else {
                AppUtils.showMessage(getActivity(), onSuccess);
                ActivityNavigator.navigate("ACTIVITY_HOME", 6, 0);
            }

        }
    }

    /**
     * Loads content into the WebView for the given type. "ASP" fetches or reuses a page URL; every
     * other value goes to the SFP branch, which fetches or reuses HTML. forceRefresh skips the
     * cache read and the loading overlay, since the swipe indicator is already shown.
     */
    public void loadServiceContent(final String serviceType, final HashMap<String, Object> requestParams,
                                   final Boolean forceRefresh) {
        Logger.debug(tag, "getFilterData");

        // The language picks the cached page and also tags the freshly saved model.
        final String lang = DeviceUtils.getCurrentLang(getActivity());
        if (serviceType.equalsIgnoreCase("ASP")) {
            // Posted to the UI thread because bridge calls arrive on a background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!forceRefresh) {
                        showLoading();
                    }
                }
            });

            // The cache is not read at all on a forced refresh. A fetch also happens when nothing
            // is cached, when the cache has no page for the current language, or when it belongs
            // to another service code. For example, a cache saved for service A is refetched when
            // service B opens.
            ModelAdvancedServiceInfo cacheModel = null;
            if (!forceRefresh) {
                cacheModel = (ModelAdvancedServiceInfo) ModelAdvancedServiceInfo.loadModelFromCache(getContext(), ModelAdvancedServiceInfo.class);
            }

            // The one cached page serves only the service it was loaded for.
            if (cacheModel == null || cacheModel.getServicePage(lang) == null || forceRefresh
                    || !TextUtils.equals(cacheModel.serviceCode, serviceCode)) {
                callApi("wsGetAdvancedServiceInfo", requestParams, ModelAdvancedServiceInfo.class, new ApiCallback() {
                    @Override
                    public void onResponse(boolean success, Object result) {
                        Logger.debug(tag, "onRequestFinish");
                        hideLoading();
                        stopRefreshing();

                        if (success) {
                            advancedInfo = (ModelAdvancedServiceInfo) result;
                            if (advancedInfo != null && advancedInfo.servicePage != null) {
                                // Language and service code are stamped before saving so the next
                                // check can match this cache entry. A response without servicePage
                                // leaves the WebView unchanged.
                                advancedInfo.language = lang;
                                advancedInfo.serviceCode = serviceCode;
                                advancedInfo.saveModelToCache(getContext(), ModelAdvancedServiceInfo.class);
                                // WebView calls must run on the UI thread, so the load is posted
                                // to the view.
                                webView.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     webView.loadUrl(advancedInfo.servicePage);
                                                 }});
                            }
                        }
                    }
                });
            } else {
                // Copied into a final local so the anonymous Runnable can capture it.
                final ModelAdvancedServiceInfo finalCacheModel = cacheModel;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(finalCacheModel.getServicePage(lang));
                    }});
                hideLoading();
                stopRefreshing();
            }
        } else {//SFP: fetch service function page from WS
            // Unlike the ASP branch, this cache is checked only for presence, not against
            // requestParams.
            ModelServiceFunctionPage cacheModel = null;
            if (!forceRefresh) {
                cacheModel = (ModelServiceFunctionPage) ModelServiceFunctionPage.loadModelFromCache(getContext(), ModelServiceFunctionPage.class);
            }

            if (cacheModel == null || forceRefresh) {
                callApi("wsGetServiceFuntionPage", requestParams, ModelServiceFunctionPage.class, new ApiCallback() {
                    @Override
                    public void onResponse(boolean success, Object result) {
                        stopRefreshing();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                       if (success) {
                            functionPage = (ModelServiceFunctionPage) result;
                            if (result != null && functionPage.serviceFunctionPage != null) {
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every literal "nowrap" in the HTML is replaced with
                                        // "normal" so the text wraps to the WebView width; a null
                                        // base URL loads the HTML with no origin.
                                        webView.loadDataWithBaseURL(null, functionPage.serviceFunctionPage.replace("nowrap", "normal"), "text/html; charset=utf-8", "UTF-8", null);
                                    }});
                            }
                       }
                    }
                });
            } else {
                final ModelServiceFunctionPage finalCacheModel = cacheModel;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadDataWithBaseURL(null, finalCacheModel.serviceFunctionPage.replace("nowrap", "normal"), "text/html; charset=utf-8", "UTF-8", null);
                    }});
                hideLoading();
                stopRefreshing();
            }
        }

    }
    @Override
    protected void loadData() {
        super.loadData();
        loadServiceContent(serviceType, requestParams, needRefresh);
    }

    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
        // The flag stays true after this, so every later loadData on this fragment goes to the
        // network.
        needRefresh = true;
    }

    @Override
    protected void onRegisterResult(boolean success, ModelDoAction action, String message) {
        // The page's own success and error texts are shown instead, by showActionResult.
    }

    /**
     * getTitle returns this value, so it must be set before the header is initialized.
     */
    public void setPageTitle(String title) {
        pageTitle = title;
    }

    /**
     * Read by setupWebView for the first request and by the ASP cache check, so it has to be set
     * before the view is created.
     */
    public void setServiceCode(String code) {
        serviceCode = code;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same screen name is tracked for every service page this fragment shows.
        Analytics.trackScreen("VasFunct");
    }
}
