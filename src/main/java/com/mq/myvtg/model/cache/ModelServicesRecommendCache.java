/*
 * Holds one list for a single language; the inherited isCacheValid reuses it only when language
 * matches the request.
 */
package com.mq.myvtg.model.cache;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.ModelServiceGroup;

import java.util.List;

/** The cached answer of wsGetServices. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServicesRecommendCache extends ModelCacheExt {
    public List<ModelServiceGroup> listServicesRecommend;
}
