package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of wsGetPostageInfo: charges and record counts in a date range. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelTraCuoc {
    public double monthlyFee;
    public double basic;
    public double prom;
    public double callFee;
    public double smsFee;
    public double otherFee;
    public int callRecords;
    public int smsRecords;
    public int otherRecords;
}
