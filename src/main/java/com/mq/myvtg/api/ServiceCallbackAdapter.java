package com.mq.myvtg.api;

/**
 * A ResponseCallback that may send its request again when no answer came: returning true from
 * shouldRetry means it did, and this request reports nothing more.
 */
public abstract class ServiceCallbackAdapter extends ResponseCallback {
    public boolean shouldRetry() {
        return false;
    }
}
