package com.mq.myvtg.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mq.myvtg.api.ResponseCallback;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

/**
 * Base of every screen: the logged-in session, the common header, navigation inside the host
 * activity's fragment container, and the network helpers the screens share.
 */
public abstract class BaseFragment extends Fragment {
    protected String tag = getClass().getSimpleName();
    protected Session session = Session.getInstance();

    /** The inflated view, kept so a screen that comes back shows the same view again. */
    protected View rootView;
    protected View header;
    protected View titleView;
    protected String noNetworkMessage;
    protected boolean isShowing;
    protected boolean resumed;

    // ==================== Hooks ====================

    protected String getTitle() {
        return "";
    }

    protected boolean hasBackButton() {
        return false;
    }

    /** A full-screen page shows no header. */
    protected boolean isFullscreen() {
        return false;
    }

    /** Called with the answer to requestOtp. */
    protected void onOtpResult(boolean success, String message) {
    }

    /** Returns true when the screen consumed the back key itself. */
    public boolean handleBackPressed() {
        return false;
    }

    /** Receives what another screen sent with BaseActivity.sendToFragment. */
    public void onEvent(String sender, String key, Object data) {
    }

    /** Clears what a screen left behind when another screen takes over. */
    protected void cleanUp() {
        AppUtils.hideLoading();
    }

    public void receiveData(String action, String extra, Object object) {
        onEvent(action, extra, object);
    }

    // ==================== Views ====================

    /** Binds the common header of the inflated root view. */
    protected void initHeader(View view) {
        rootView = view;
        header = view.findViewById(R.id.header);
        titleView = view.findViewById(R.id.title_view);
        if (header == null)
            return;
        if (isFullscreen()) {
            header.setVisibility(View.GONE);
            return;
        }
        TextView title = view.findViewById(R.id.title_line1);
        if (title != null)
            title.setText(getTitle());
        View back = view.findViewById(R.id.btn_back);
        if (back != null) {
            back.setVisibility(hasBackButton() ? View.VISIBLE : View.INVISIBLE);
            back.setOnClickListener(v -> goBack());
        }
    }

    protected void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null || activity.getCurrentFocus() == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    // ==================== Navigation ====================

    public void pushFragment(Fragment fragment) {
        ((BaseActivity) getActivity()).showFragment(fragment);
    }

    public void goBack() {
        getActivity().onBackPressed();
    }

    // ==================== Network ====================

    protected boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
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
