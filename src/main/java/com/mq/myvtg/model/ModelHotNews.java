package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A hot-news banner: type 0 a service, 1 a promotion, 2 a news item, each with newsId as its key. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelHotNews {
    public int type;
    public String newsId;
    public String advImgUrl;
}
