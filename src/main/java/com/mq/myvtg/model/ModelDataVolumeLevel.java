package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A volume that can be bought: volume in MB, price in money. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDataVolumeLevel {
    public int volume;
    public int price;
}
