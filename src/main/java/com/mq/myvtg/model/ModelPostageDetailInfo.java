package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/** A row of wsGetPostageDetailInfo: one call, SMS or other charge. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelPostageDetailInfo {
    public Date time;
    public String isdn;
    public long duration;
    public double fee;
    public String type;
}
