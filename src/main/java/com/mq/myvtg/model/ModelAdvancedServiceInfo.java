package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.cache.ModelCacheExt;

/** Answer of wsGetAdvancedServiceInfo: the URL of a service's web page, cached with its language and service code. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelAdvancedServiceInfo extends ModelCacheExt {
    public String servicePage;
    public String serviceCode;

    /** The page for lang, or null when it was loaded in another language. */
    public String getServicePage(String lang) {
        return lang != null && lang.equals(language) ? servicePage : null;
    }
}
