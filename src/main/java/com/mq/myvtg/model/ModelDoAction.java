package com.mq.myvtg.model;

import android.app.Activity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.util.AppUtils;

/** Answer of a register, unregister or recharge: errorCode 1000 done, 0 in progress. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDoAction {
    public int errorCode;
    public String message;

    public void showUserMsg(Activity activity) {
        if (errorCode == 1000 || errorCode == 0)
            AppUtils.showSuccess(activity, message);
        else
            AppUtils.showError(activity, message);
    }
}
