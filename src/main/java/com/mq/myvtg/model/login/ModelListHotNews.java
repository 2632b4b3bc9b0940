package com.mq.myvtg.model.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.ModelHotNews;
import com.mq.myvtg.model.cache.ModelCacheExt;

import java.util.List;

/** Answer of wsGetHotNews, kept in the cache for the home banner. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelListHotNews extends ModelCacheExt {
    public List<ModelHotNews> ojbList;
}
