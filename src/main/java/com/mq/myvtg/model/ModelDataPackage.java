package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A data plan row of wsGetAllDataPackages: state 1 registered, 2 in progress. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDataPackage {
    public String name;
    public String code;
    public String shortDes;
    public String iconUrl;
    public int state;

    /** The text a list search matches. */
    @Override
    public String toString() {
        return name;
    }
}
