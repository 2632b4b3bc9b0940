package com.mq.myvtg.base;

import android.content.Context;

import com.mq.myvtg.api.AppConfig;
import com.mq.myvtg.api.BaseApiParser;
import com.mq.myvtg.api.HttpSender;
import com.mq.myvtg.api.JsonApiParser;
import com.mq.myvtg.api.ResponseCallback;
import com.mq.myvtg.model.ModelSubAccountInfo;
import com.mq.myvtg.model.ModelSubInfo;
import com.mq.myvtg.model.ModelSubMainInfo;
import com.mq.myvtg.model.ModelUserLogin;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in subscriber and the sender of every gateway request. Requests run on a background
 * thread and their callbacks run on the main thread.
 */
public class Session {
    private static final Session instance = new Session();

    public String token;
    public String msisdn;
    public String subId;
    public int subType;
    public String language = "rn";
    public ModelSubMainInfo subMainInfo;
    public ModelSubAccountInfo subAccountInfo;
    public ModelSubInfo subInfo;
    /** Set when the subscriber's data changed, so kept copies are read again from the gateway. */
    public boolean refreshNeeded;
    /** Receives the answer of the pending OTP request. */
    public ResponseCallback listener;

    public static Session getInstance() {
        return instance;
    }

    public void setUser(ModelUserLogin user) {
        token = user.token;
        msisdn = user.msisdn;
        subId = user.subId;
        subType = user.subType;
        AppConfig.getInstance().msisdn = user.msisdn;
    }

    public void clear() {
        token = null;
        msisdn = null;
        subId = null;
        subType = 0;
        listener = null;
        subMainInfo = null;
        subAccountInfo = null;
        subInfo = null;
        refreshNeeded = false;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public int getSubType() {
        return subType;
    }

    public String getPhoneNumber() {
        return msisdn;
    }

    public boolean isPrepaid() {
        return subType == 1;
    }

    /** The text that names the subscriber in a notice. */
    public String getDescription() {
        return msisdn;
    }

    /** Adds the subscriber's type and the OTP the user typed to a request. */
    public void putSubParams(Map<String, Object> params, String otp) {
        params.put("subType", subType);
        params.put("OtpOutside", otp);
    }

    /** Drops the requests still waiting for an answer; their callbacks never run. */
    public void cancelRequests(boolean mayInterrupt) {
        HttpSender.cancelAll(mayInterrupt);
    }

    public void changePassword(Context ctx, String oldPassword, String newPassword, String msisdn, ResponseCallback cb) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        params.put("msisdn", msisdn);
        sendRequest(ctx, "wsChangePassword", params, cb);
    }

    /** With an empty otp the gateway sends a reset OTP; with that OTP it resets the password. */
    public void forgotPassword(Context ctx, String msisdn, String otp, ResponseCallback cb) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msisdn", msisdn);
        params.put("otp", otp);
        sendRequest(ctx, "wsForgotPassword", params, cb);
    }

    public void sendRequest(Context ctx, String wsCode, Map<String, Object> params, ResponseCallback cb) {
        sendRequest(ctx, wsCode, params, new JsonApiParser(null), cb);
    }

    public void sendRequest(Context ctx, String wsCode, Map<String, Object> params,
                            BaseApiParser parser, ResponseCallback cb) {
        HttpSender.send(AppConfig.getInstance().gatewayUrl + "/" + wsCode, params, token, language,
                parser, ctx.getString(R.string.msg_server_error_unknown), cb);
    }
}
