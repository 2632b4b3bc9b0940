package com.mq.myvtg.model.cache;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.ModelPromotion;

import java.util.ArrayList;
import java.util.List;

/** The cached offers list: the items loaded so far, the next page to fetch and whether more pages remain. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelOffersCache extends ModelCacheExt {
    public List<ModelPromotion> listPromotion = new ArrayList<>();
    public int currentPage;
    public boolean needLoadMore;
}
