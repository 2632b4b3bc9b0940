package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A store from wsGetNearestStores / wsFindStoreByAddr; distance in km. Serializable for a screen's saved state. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelStore implements Serializable {
    public String name;
    public String addr;
    public String isdn;
    public String openTime;
    public double distance;
    public double latitude;
    public double longitude;

    /** The text a list search matches. */
    @Override
    public String toString() {
        return name + " " + addr;
    }
}
