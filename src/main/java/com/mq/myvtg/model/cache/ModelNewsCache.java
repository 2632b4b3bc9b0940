package com.mq.myvtg.model.cache;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.ModelNews;

import java.util.ArrayList;
import java.util.List;

/** The cached news list: the items loaded so far, the next page to fetch and whether more pages remain. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelNewsCache extends ModelCacheExt {
    public List<ModelNews> listNews = new ArrayList<>();
    public int currentPage;
    public boolean needLoadMore;
}
