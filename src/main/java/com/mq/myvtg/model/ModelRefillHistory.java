/*
 * Jackson fills these fields by name; JSON keys without a matching field are skipped instead of
 * failing.
 */
package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/** A row of wsGetRefillHistoryInfo: one top-up. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelRefillHistory {
    public Date time;
    public String serial;
    public double amount;
    public String isdn;
}
