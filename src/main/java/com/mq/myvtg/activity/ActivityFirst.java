/*
 * Both login paths put the number under "msisdn" with either the password or the OTP, and hand the
 * map and a web-service code to sendLogin. sendLogin shows the loading indicator and sends the
 * request through the Session singleton. Its callback hides the indicator on either outcome. On
 * success it stores the parsed user in the Session before telling the caller's LoginCallback. On
 * failure it shows the user message and then passes it on. openMain starts the home activity and
 * finishes this one.
 */
package com.mq.myvtg.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mq.myvtg.api.LoginResponseParser;
import com.mq.myvtg.api.ResponseCallback;
import com.mq.myvtg.base.BaseActivity;
import com.mq.myvtg.base.Session;
import com.mq.myvtg.fragment.login.LoginFragment;
import com.mq.myvtg.model.ModelUserLogin;
import com.mq.myvtg.util.AppUtils;

import java.util.HashMap;

/** Hosts the login screens; a successful login keeps the subscriber in the Session. */
public class ActivityFirst extends BaseActivity {

    /**
     * user is non-null only when success is true, and message only on failure.
     */
    public interface LoginCallback {
        void onLoginResult(boolean success, ModelUserLogin user, String message);
    }

    @Override
    protected Fragment createRootFragment() {
        // The "instant" extra defaults to false when the intent lacks it.
        return new LoginFragment().setInstant(getIntent().getBooleanExtra("instant", false));
    }

    public void login(String phone, String encodedPassword, LoginCallback cb) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msisdn", phone);
        params.put("password", encodedPassword);
        sendLogin("wsLogin", params, cb);
    }

    public void loginWithOtp(String msisdn, String otp, LoginCallback cb) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msisdn", msisdn);
        params.put("otp", otp);
        sendLogin("wsLoginOtp", params, cb);
    }

    private void sendLogin(String wsCode, HashMap<String, Object> params, LoginCallback cb) {
        AppUtils.showLoading(this);
        Session.getInstance().sendRequest(this, wsCode, params, new LoginResponseParser() {
        }, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                AppUtils.hideLoading();
                ModelUserLogin user = (ModelUserLogin) data;
                // The user is stored before the callback runs, so a callback that calls openMain
                // finds it in the Session.
                Session.getInstance().setUser(user);
                cb.onLoginResult(true, user, null);
            }

            @Override
            protected void onFailure(String logMessage, String userMessage, int statusCode) {
                AppUtils.hideLoading();
                // The error is already shown here, so callers need the message only for their own
                // state.
                AppUtils.showError(ActivityFirst.this, userMessage);
                cb.onLoginResult(false, null, userMessage);
            }
        });
    }

    public void openMain() {
        startActivity(new Intent(this, ActivityHome.class));
        // Finishing removes the login screen, so back from home does not return to it.
        finish();
    }
}
