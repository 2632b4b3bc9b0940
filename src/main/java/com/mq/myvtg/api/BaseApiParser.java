/*
 * Turns a response body into a JSONObject and passes it to the subclass's parseResponse; text that
 * is not a JSON object becomes ApiException code 3 instead.
 */
package com.mq.myvtg.api;

import com.mq.myvtg.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiParser {
    protected abstract Object parseResponse(JSONObject response) throws ApiException;

    public Object parse(String body) throws ApiException {
        try {
            return parseResponse(new JSONObject(body));
        } catch (JSONException e) {
            throw new ApiException(3, Logger.exceptionToString(e), null);
        }
    }
}
