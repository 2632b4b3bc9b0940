package com.mq.myvtg.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mq.myvtg.activity.ActivityFirst;
import com.mq.myvtg.api.ApiException;
import com.mq.myvtg.api.JsonApiParser;
import com.mq.myvtg.api.ResponseCallback;
import com.mq.myvtg.dialog.RechargeDialog;
import com.mq.myvtg.fragment.changeservice.CardRechargeFragment;
import com.mq.myvtg.fragment.changeservice.QrScanFragment;
import com.mq.myvtg.model.ModelDoAction;
import com.mq.myvtg.model.cache.ModelCacheExt;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService.RegistrationAction;
import com.mq.myvtg.util.PrefHelper;
import com.mylumitel.selfcare.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base of every screen: the logged-in session, the common header with its search bar, navigation
 * inside the host activity's fragment container, gateway requests, the per-screen cache and the
 * helpers the screens share.
 */
public abstract class BaseFragment extends Fragment {
    private static final int REQUEST_PICK_IMAGE = 901;
    private static final long CACHE_LIFETIME = 30 * 60 * 1000;
    /** Every live screen, so an avatar change reaches each of them once. */
    private static final Set<BaseFragment> screens = Collections.newSetFromMap(new WeakHashMap<>());

    protected String tag = getClass().getSimpleName();
    protected Session session = Session.getInstance();

    /** The inflated view, kept so a screen that comes back shows the same view again. */
    protected View rootView;
    protected View header;
    protected View titleView;
    protected View loadingView;
    protected String noNetworkMessage;
    protected boolean cacheLoaded;
    protected boolean languageChanged;
    protected boolean skipNextResume;
    protected boolean avatarChanged;
    protected boolean isShowing;
    protected boolean resumed;
    protected HostListener hostListener;

    private CacheListener cacheListener;
    private ModelCacheExt lastCache;
    private EditText searchInput;
    private TextWatcher searchWatcher;

    public interface ApiCallback {
        void onResponse(boolean success, Object result);
    }

    /** An ApiCallback that hears failures as the exception itself, in onError, instead. */
    public abstract class ApiErrorCallback implements ApiCallback {
        protected ApiErrorCallback() {
        }

        protected void onError(Throwable t) {
        }
    }

    public interface ActionCallback {
        void onResult(boolean success, Object data);
    }

    public interface CacheListener {
        void onCacheLoaded(ModelCacheExt cache);
    }

    public interface HostListener {
        void onStateChanged(boolean state);
    }

    public BaseFragment() {
        screens.add(this);
    }

    // ==================== Header hooks ====================

    protected String getTitle() {
        return "";
    }

    protected boolean hasBackButton() {
        return false;
    }

    /** Icon of the left button; 0 keeps the back arrow. */
    protected int getCloseButtonBg() {
        return 0;
    }

    protected boolean showsSearchButton() {
        return searchWatcher != null;
    }

    protected int getButtonBackground() {
        return R.drawable.bg_btn_state_search;
    }

    /** The right header button; with a search watcher it opens the search bar instead. */
    protected void onSearchButtonClick() {
    }

    /** A full-screen page shows no header. */
    protected boolean isFullscreen() {
        return false;
    }

    protected int getBaseHeaderRes() {
        return R.drawable.bg_btn_state_search;
    }

    protected int getSearchHeaderLayout() {
        return R.layout.layout_header;
    }

    protected int getHeaderLayoutRes() {
        return getSearchHeaderLayout();
    }

    // ==================== Search hooks ====================

    /** A screen with a search bar returns the watcher that filters its list. */
    protected TextWatcher createSearchWatcher() {
        return null;
    }

    /** Prepares the list the search bar filters, when the bar opens. */
    protected void refreshList() {
    }

    /** The user closed the search bar. */
    protected void onSearchCancel() {
        clearSearch();
    }

    /** Empties the search text, which gives the whole list back. */
    protected void clearSearch() {
        if (searchInput != null)
            searchInput.setText("");
    }

    protected boolean isSearchActive() {
        return searchInput != null && header.findViewById(R.id.search_bar).getVisibility() == View.VISIBLE;
    }

    protected void hideSearchBar() {
        if (searchInput == null)
            return;
        hideKeyboard();
        header.findViewById(R.id.search_bar).setVisibility(View.GONE);
        header.findViewById(R.id.header_bar).setVisibility(View.VISIBLE);
    }

    // ==================== Screen hooks ====================

    /** The tab or the screen became visible again. */
    protected void onShow() {
    }

    protected void onVisible() {
    }

    /** The host activity showed this tab again. */
    public void showAsTab() {
        onVisible();
        onShow();
    }

    public void onLanguageChanged() {
        refreshHeader();
    }

    /** Returns true when the screen consumed the back key itself. */
    protected boolean handleBackPressed() {
        return false;
    }

    /** Called with the answer to requestOtp. */
    protected void onOtpResult(boolean success, String message) {
    }

    /** A screen loads its first data here when nothing else has. */
    protected void loadInitialData() {
    }

    /** Receives what another screen sent with sendEvent. */
    public void onEvent(String sender, String key, Object data) {
    }

    public void receiveData(String action, String extra, Object object) {
        onEvent(action, extra, object);
    }

    /** Clears what a screen left behind when another screen takes over. */
    protected void cleanUp() {
        AppUtils.hideLoading();
    }

    protected void onImagePicked(String path) {
    }

    protected void onRegisterResult(boolean success, ModelDoAction action, String message) {
        if (!success)
            AppUtils.showError(getActivity(), message);
    }

    // ==================== Header ====================

    /** Binds the common header of the inflated root view. */
    protected void initHeader(View view) {
        rootView = view;
        header = view.findViewById(R.id.header);
        titleView = view.findViewById(R.id.title_view);
        loadingView = view.findViewById(R.id.loading_view);
        if (header == null)
            return;
        searchWatcher = createSearchWatcher();
        refreshHeader();

        header.findViewById(R.id.btn_back).setOnClickListener(v -> goBack());
        header.findViewById(R.id.btn_header_right).setOnClickListener(v -> {
            if (searchWatcher == null) {
                onSearchButtonClick();
                return;
            }
            refreshList();
            header.findViewById(R.id.header_bar).setVisibility(View.GONE);
            header.findViewById(R.id.search_bar).setVisibility(View.VISIBLE);
            searchInput.requestFocus();
        });
        if (searchWatcher != null) {
            searchInput = header.findViewById(R.id.edt_search);
            searchInput.addTextChangedListener(searchWatcher);
            header.findViewById(R.id.btn_search_cancel).setOnClickListener(v -> {
                onSearchCancel();
                hideSearchBar();
            });
        }
    }

    /** Applies getTitle and the header hooks again. */
    protected void refreshHeader() {
        if (header == null)
            return;
        header.setVisibility(isFullscreen() ? View.GONE : View.VISIBLE);
        setHeaderTitle(titleView, getTitle());
        ImageView back = header.findViewById(R.id.btn_back);
        back.setVisibility(hasBackButton() ? View.VISIBLE : View.INVISIBLE);
        if (getCloseButtonBg() != 0)
            back.setImageResource(getCloseButtonBg());
        View right = header.findViewById(R.id.btn_header_right);
        right.setVisibility(showsSearchButton() ? View.VISIBLE : View.INVISIBLE);
        right.setBackgroundResource(getButtonBackground());
    }

    /** The title's two lines are separated by "\n". */
    protected void setHeaderTitle(View titleView, String text) {
        if (titleView == null)
            return;
        String[] lines = (text == null ? "" : text).split("\n", 2);
        ((TextView) titleView.findViewById(R.id.title_line1)).setText(lines[0]);
        TextView line2 = titleView.findViewById(R.id.title_line2);
        line2.setText(lines.length > 1 ? lines[1] : "");
        line2.setVisibility(lines.length > 1 ? View.VISIBLE : View.GONE);
    }

    // ==================== Views ====================

    protected void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    protected void showError(String message) {
        AppUtils.showError(getActivity(), message);
    }

    protected void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null || activity.getCurrentFocus() == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /** Takes the error marks off the screen's input fields. */
    protected void clearErrors() {
        clearErrors(rootView);
    }

    private void clearErrors(View view) {
        if (view instanceof EditText)
            ((EditText) view).setError(null);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clearErrors(((ViewGroup) view).getChildAt(i));
    }

    protected boolean isActiveScreen() {
        return isAdded() && getView() != null;
    }

    // ==================== Navigation ====================

    public void pushFragment(Fragment fragment) {
        ((BaseActivity) getActivity()).showFragment(fragment);
    }

    public void goBack() {
        getActivity().onBackPressed();
    }

    /** Sends data to the screen whose class has the simple name dest; it gets it in onEvent. */
    protected void sendEvent(String dest, String key, Object data) {
        ((BaseActivity) getActivity()).sendToFragment(getClass().getSimpleName(), dest, key, data);
    }

    public void showRechargeDialog(RechargeDialog.RechargeListener listener) {
        new RechargeDialog(getActivity(), listener, this).show();
    }

    public void openScratchCardRecharge() {
        pushFragment(new CardRechargeFragment());
    }

    protected void startScan(QrScanFragment.QrScanCallback callback) {
        pushFragment(new QrScanFragment().setCallback(callback));
    }

    public void checkPermissions(String[] permissions, Runnable onGranted, Runnable onDenied) {
        ((BaseActivity) getActivity()).requestPermissionsSafely(permissions, onGranted, onDenied);
    }

    /** Ends the session and goes back to the login screen. */
    protected void logout() {
        Activity activity = getActivity();
        session.clear();
        ModelCacheExt.clearAll(activity);
        PrefHelper.removePrefs(activity, new String[]{"KEY_AVATAR_PATH"});
        activity.startActivity(new Intent(activity, ActivityFirst.class).putExtra("instant", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /** A request was answered 401: the session has expired. */
    protected void onUnauthorized() {
        AppUtils.hideLoading();
        logout();
    }

    // ==================== Avatar ====================

    protected void loadAvatar(ImageView imageView, int defaultRes) {
        String path = PrefHelper.getPref(getContext(), "KEY_AVATAR_PATH", null);
        if (path == null)
            imageView.setImageResource(defaultRes);
        else
            Glide.with(this).load(new File(path)).placeholder(defaultRes).into(imageView);
    }

    protected void setAvatarPath(String path) {
        PrefHelper.putPref(getContext(), "KEY_AVATAR_PATH", path);
        for (BaseFragment screen : screens)
            screen.avatarChanged = true;
    }

    /** Lets the user pick a picture; it arrives in onImagePicked as a file of the app. */
    protected void openCamera() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null)
            return;
        Uri uri = data.getData();
        File file = new File(getContext().getFilesDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } catch (Exception e) {
            AppUtils.showError(getActivity(), getString(R.string.msg_server_error_unknown));
            return;
        }
        onImagePicked(file.getPath());
    }

    // ==================== Cache ====================

    public void setCacheListener(CacheListener listener) {
        cacheListener = listener;
    }

    /** Reads the stored copy of cls and hands it, or null, to the cache listener. */
    protected void loadCache(Class<?> cls) {
        new Handler().post(() -> {
            if (getActivity() == null)
                return;
            lastCache = (ModelCacheExt) ModelCacheExt.loadModelFromCache(getActivity(), cls);
            if (cacheListener != null)
                cacheListener.onCacheLoaded(lastCache);
        });
    }

    protected void saveCache(Object data, Class<?> cls) {
        if (getActivity() != null && data instanceof ModelCacheExt)
            ((ModelCacheExt) data).saveModelToCache(getActivity(), cls);
    }

    /** True when the copy last read is missing, old, or the gateway's data has changed since. */
    protected boolean isCacheExpired() {
        return lastCache == null || session.refreshNeeded
                || System.currentTimeMillis() - lastCache.savedAt > CACHE_LIFETIME;
    }

    // ==================== Network ====================

    protected boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected boolean canLoadData() {
        return getActivity() != null && isNetworkAvailable();
    }

    protected void callApi(String wsCode, Map<String, Object> params, ApiCallback cb) {
        callApi(wsCode, params, null, cb);
    }

    /**
     * Sends a request and hands its result, parsed into cls or a List of cls, to cb on the main
     * thread; null on failure. A gateway refusal shows its message; a 401 logs out.
     */
    protected void callApi(String wsCode, Map<String, Object> params, Class<?> cls, ApiCallback cb) {
        if (!isNetworkAvailable()) {
            new Handler().post(() -> cb.onResponse(false, null));
            return;
        }
        session.sendRequest(getActivity(), wsCode, params, new JsonApiParser(cls), new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                if (getActivity() != null)
                    cb.onResponse(true, data);
            }

            @Override
            protected void onFailure(String logMessage, String userMessage, int statusCode) {
                if (getActivity() == null)
                    return;
                if (statusCode == 401) {
                    onUnauthorized();
                    return;
                }
                if (statusCode == 1)
                    AppUtils.showError(getActivity(), userMessage);
                cb.onResponse(false, null);
            }
        });
    }

    /** Like callApi, but a failure reaches cb.onError as the ApiException. */
    protected void callApiWithErrorHandler(String wsCode, Map<String, Object> params, Class<?> cls,
                                           boolean showProgress, ApiErrorCallback cb) {
        if (showProgress)
            AppUtils.showLoading(getActivity());
        session.sendRequest(getActivity(), wsCode, params, new JsonApiParser(cls), new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                if (showProgress)
                    AppUtils.hideLoading();
                cb.onResponse(true, data);
            }

            @Override
            protected void onFailure(String logMessage, String userMessage, int statusCode) {
                if (statusCode == 401)
                    onUnauthorized();
                else
                    cb.onError(new ApiException(statusCode, logMessage, userMessage));
            }
        });
    }

    /** Registers or unregisters a data plan or a service; cb gets the ModelDoAction. */
    protected void performAction(RegistrationAction action, String code, Object name, ActionCallback cb) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("name", name);
        sendAction(action.getWsCode(), params, cb);
    }

    protected void performAction(ActionCallback cb, RegistrationAction action, String code, String name,
                                 String price, Object a, Object b, Object c, Object d) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("name", name);
        params.put("price", price);
        sendAction(action.getWsCode(), params, cb);
    }

    /** An action a service's web page asks for, sent as it gives it. */
    protected void performAction(String wsCode, int actionType, String serviceCode,
                                 HashMap<String, Object> params, ActionCallback cb) {
        params.put("actionType", actionType);
        params.put("serviceCode", serviceCode);
        sendAction(wsCode, params, cb);
    }

    private void sendAction(String wsCode, HashMap<String, Object> params, ActionCallback cb) {
        session.sendRequest(getActivity(), wsCode, params, new JsonApiParser(ModelDoAction.class), new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                if (getActivity() == null)
                    return;
                ModelDoAction done = (ModelDoAction) data;
                cb.onResult(true, done);
                onRegisterResult(true, done, done != null ? done.message : null);
            }

            @Override
            protected void onFailure(String logMessage, String userMessage, int statusCode) {
                if (getActivity() == null)
                    return;
                if (statusCode == 401) {
                    onUnauthorized();
                    return;
                }
                cb.onResult(false, null);
                onRegisterResult(false, null, userMessage);
            }
        });
    }

    /** Asks the gateway to send a login OTP to msisdn; the answer arrives in onOtpResult. */
    protected void requestOtp(String msisdn) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msisdn", msisdn);
        session.listener = new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                onOtpResult(true, null);
            }

            @Override
            protected void onFailure(String logMessage, String userMessage, int statusCode) {
                onOtpResult(false, userMessage);
            }
        };
        session.sendRequest(getActivity(), "wsGetOtp", params, session.listener);
    }

    // ==================== Lifecycle ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noNetworkMessage = getString(R.string.msg_no_network);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootView == null)
            rootView = view;
        if (loadingView == null)
            loadingView = view.findViewById(R.id.loading_view);
    }

    @Override
    public void onStart() {
        super.onStart();
        isShowing = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
}
