package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** An offer row of wsGetNewPromotions; code is the key of wsGetPromotionInfo. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelPromotion {
    public String code;
    public String name;
    public String shortDes;
    public String imgDesUrl;

    /** The text a list search matches. */
    @Override
    public String toString() {
        return name;
    }
}
