package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIgnore;

/** Answer of wsGetDataPackageInfo for the plan pager: state 2 in progress; regisState true when registered. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDataPackageInfo extends ModelBasePageData {
    public String name;
    public String fullDes;
    public String imgDesUrl;
    public int state;
    public boolean regisState;

    @JsonIgnore
    public boolean isRegistered() {
        return regisState;
    }
}
