package com.mq.myvtg.model.cache;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.ModelDataPackage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The cached answer of wsGetAllDataPackages, one list per language. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelListDataPackageCache extends ModelCacheExt {
    public Map<String, List<ModelDataPackage>> listPackage = new HashMap<>();

    public void setListPackage(List<ModelDataPackage> list, String lang) {
        listPackage.put(lang, list);
    }

    public List<ModelDataPackage> getListPackage(String lang) {
        return listPackage.get(lang);
    }

    @Override
    public boolean isCacheValid(String lang) {
        return listPackage.containsKey(lang);
    }
}
