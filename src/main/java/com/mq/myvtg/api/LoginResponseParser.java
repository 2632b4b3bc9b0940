/*
 * Turns a login gateway response into a ModelUserLogin or an ApiException. A missing errorCode
 * counts as success ("S200"). Any other code is logged and thrown with code 1, carrying the
 * gateway's errorMessage. JSON or mapping failures become code 3. On success the whole response
 * text is mapped with Jackson and also kept on the model.
 */
package com.mq.myvtg.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.myvtg.model.ModelUserLogin;
import com.mq.myvtg.util.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginResponseParser extends BaseApiParser {
    @Override
    protected Object parseResponse(JSONObject response) throws ApiException {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String errorCode = "S200";
            // An absent errorCode is treated as success, so only an explicit non-"S200" value
            // fails.
            if (response.has("errorCode"))
                errorCode = response.getString("errorCode");
            if (!errorCode.equals("S200")) {
                String errorMessage = null;
                // errorMessage is optional: if it is absent, getString throws, errorMessage stays
                // null and the logged text shows "null".
                try {
                    errorMessage = response.getString("errorMessage");
                } catch (Exception e) {
                    // ignore
                }
                String message = "Error from API Gateway, errorCode: " + errorCode
                        + ", errorMessage: " + errorMessage;
                Logger.debug("ResponseLogin", message);
                throw new ApiException(1, message, errorMessage);
            }

            String json = response.toString();
            ModelUserLogin info = mapper.readValue(json, ModelUserLogin.class);
            // The raw response text is stored on the model next to the fields Jackson mapped from
            // it.
            info.json = json;

            return info;
        } catch (JSONException | IOException e) {
            throw new ApiException(3, Logger.exceptionToString(e), null);
        }
    }
}
