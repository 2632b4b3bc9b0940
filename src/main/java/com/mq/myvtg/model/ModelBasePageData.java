package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Data of one pager page. A plain instance is the placeholder of a page not loaded yet; the
 * detail answers extend it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelBasePageData {
    public boolean isLoaded;

    @JsonIgnore
    public boolean isBaseClass() {
        return getClass() == ModelBasePageData.class;
    }
}
