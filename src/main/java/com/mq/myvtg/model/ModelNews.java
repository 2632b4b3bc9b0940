package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A news row of wsGetNews. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelNews {
    public String id;
    public String name;
    public String imgDesUrl;
    public String shortDes;

    public ModelNews() {
    }

    public ModelNews(String id, String name, String imgDesUrl) {
        this.id = id;
        this.name = name;
        this.imgDesUrl = imgDesUrl;
    }

    /** The text a list search matches. */
    @Override
    public String toString() {
        return name;
    }
}
