package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of wsGetNewsDetail: content is HTML. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelNewsDetail extends ModelBasePageData {
    public String imgDesUrl;
    public String name;
    public String content;
}
