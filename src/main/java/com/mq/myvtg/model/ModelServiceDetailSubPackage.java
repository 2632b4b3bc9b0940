package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A package of a service: state 1 subscribed, 2 in progress; regisState true when registered. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceDetailSubPackage extends ModelBasePageData {
    public String code;
    public String name;
    public String price;
    public String iconUrl;
    public String fullDes;
    public int state;
    public boolean regisState;
}
