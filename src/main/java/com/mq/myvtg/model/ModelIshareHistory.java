/*
 * Filled by Jackson, which binds each JSON key to the same-named field and skips keys without one.
 */
package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/** A row of wsGetMoneyTransferHistory: one transfer. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelIshareHistory {
    public String fromIsdn;
    public String toMsisdn;
    public double transferMoney;
    public Date transfer_time;
}
