package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** An id and a name: a province, district, career or hobby. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelSimpleIdName {
    public String id;
    public String name;

    /** The text a list search matches. */
    @Override
    public String toString() {
        return name;
    }
}
