package com.mq.myvtg.model.cache;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.ModelServiceItem;

/** The cached answer of wsGetCurrentUsedServices, one list per language. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServicesSubscribedCache extends ModelLanguageListCache<ModelServiceItem> {
}
