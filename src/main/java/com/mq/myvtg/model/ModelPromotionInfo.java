package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIgnore;

/** Answer of wsGetPromotionInfo: fullDes is HTML and may be null. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelPromotionInfo extends ModelBasePageData {
    public String name;
    public String fullDes;
    public String imgDesUrl;
    public boolean buyable;

    @JsonIgnore
    public boolean canBuy() {
        return buyable;
    }
}
