package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of a login: the subscriber and the session token, at the top level of the JSON. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelUserLogin {
    public String json;
    public String errorCode;
    public String errorMessage;
    public String token;
    public String msisdn;
    public String subId;
    public int subType;
    public String name;
}
