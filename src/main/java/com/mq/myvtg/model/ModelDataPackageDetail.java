package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of wsGetDataPackageInfo for the subscriber's plan: enableAct 0 or 1 hides the cancel button. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDataPackageDetail {
    public String name;
    public String fullDes;
    public String imgDesUrl;
    public int enableAct;
}
