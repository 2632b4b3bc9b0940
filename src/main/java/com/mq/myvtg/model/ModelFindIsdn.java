package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A number for sale from wsFindIsdnToBuy. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelFindIsdn {
    public String isdn;
    public int price;
}
