package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A service row: state 1 subscribed, 2 in progress. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceItem {
    public String name;
    public String code;
    public String iconUrl;
    public String shortDes;
    public int state;

    /** The text a list search matches. */
    @Override
    public String toString() {
        return name;
    }
}
