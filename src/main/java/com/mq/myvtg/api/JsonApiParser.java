package com.mq.myvtg.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.myvtg.util.Logger;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the gateway's envelope the way LoginResponseParser does, then maps "result" to a List of
 * cls when it is an array, to a cls when it is an object, and to null when cls is null or the
 * result is absent.
 */
public class JsonApiParser extends BaseApiParser {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final Class<?> cls;

    public JsonApiParser(Class<?> cls) {
        this.cls = cls;
    }

    @Override
    protected Object parseResponse(JSONObject response) throws ApiException {
        String errorCode = response.optString("errorCode", "S200");
        if (!errorCode.equals("S200")) {
            String errorMessage = response.isNull("errorMessage") ? null : response.optString("errorMessage");
            String message = "Error from API Gateway, errorCode: " + errorCode
                    + ", errorMessage: " + errorMessage;
            Logger.debug("JsonApiParser", message);
            // The gateway marks "no turns left" with its own code.
            throw new ApiException(errorCode.equals("E002") ? 2 : 1, message, errorMessage);
        }
        Object result = response.opt("result");
        if (cls == null || result == null || result == JSONObject.NULL)
            return null;
        try {
            if (result instanceof JSONArray) {
                JavaType type = mapper.getTypeFactory().constructCollectionType(java.util.List.class, cls);
                return mapper.readValue(result.toString(), type);
            }
            return mapper.readValue(result.toString(), cls);
        } catch (IOException e) {
            throw new ApiException(3, Logger.exceptionToString(e), null);
        }
    }
}
