package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of wsGetServiceInfo: texts of a service, its fee and, for outgoing calls, lockState 1 when locked. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceInfo {
    public String name;
    public String fullDes;
    public String imgDesUrl;
    public int lockState;
    public int price;
}
