package com.mq.myvtg.model.lucky;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of wsGetNewGift: the prize won and the turns left. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelGetNewGift {
    public String giftCode;
    public String giftMsg;
    public int numOfTurn;
}
