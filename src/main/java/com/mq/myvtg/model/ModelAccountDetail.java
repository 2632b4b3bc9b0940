package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.cache.ModelCacheExt;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The cached answer of wsGetAccountsDetail, one list per language. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelAccountDetail extends ModelCacheExt {
    public Map<String, List<ModelAccountDetailItem>> listAccountDetails = new HashMap<>();

    public ModelAccountDetail() {
    }

    public void setListAccountDetails(List<ModelAccountDetailItem> list, String lang) {
        listAccountDetails.put(lang, list);
    }

    public List<ModelAccountDetailItem> getListAccountDetails(String lang) {
        return listAccountDetails.get(lang);
    }

    @Override
    public boolean isCacheValid(String lang) {
        return listAccountDetails.containsKey(lang);
    }

    /** A balance line: its name, the amount in unit, and when it expires (may be null). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ModelAccountDetailItem {
        public String name;
        public double value;
        public String unit;
        public Date expireDate;
    }
}
