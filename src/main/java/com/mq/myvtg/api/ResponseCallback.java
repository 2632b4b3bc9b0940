package com.mq.myvtg.api;

/**
 * Answer of a raw gateway request, on the main thread. statusCode is the HTTP status (401: the
 * session has expired), or the ApiException code when the gateway refused, or 0 with no answer.
 */
public abstract class ResponseCallback {
    protected void onSuccess(Object data) {
    }

    protected void onFailure(String logMessage, String userMessage, int statusCode) {
    }
}
