package com.mq.myvtg.model.lucky;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/** A row of wsGetAllGift: a prize won. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelLuckyHistory {
    public Date time;
    public String giftName;
    public String giftCode;
}
