package com.mq.myvtg.model.cache;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.ModelServiceItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The cached answer of wsGetCurrentUsedServices, one list per language. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServicesSubscribedCache extends ModelCacheExt {
    public Map<String, List<ModelServiceItem>> listPackage = new HashMap<>();

    public void setListPackage(List<ModelServiceItem> list, String lang) {
        listPackage.put(lang, list);
    }

    public List<ModelServiceItem> getListPackage(String lang) {
        return listPackage.get(lang);
    }

    @Override
    public boolean isCacheValid(String lang) {
        return listPackage.containsKey(lang);
    }
}
