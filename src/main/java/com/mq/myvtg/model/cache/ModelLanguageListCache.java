/*
 * Keeps one list per language in a single stored object, so loading another language does not
 * discard the first list.
 */
package com.mq.myvtg.model.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A cached list answer, one list per language. */
public class ModelLanguageListCache<T> extends ModelCacheExt {
    public Map<String, List<T>> listPackage = new HashMap<>();

    public void setListPackage(List<T> list, String lang) {
        listPackage.put(lang, list);
    }

    public List<T> getListPackage(String lang) {
        return listPackage.get(lang);
    }

    @Override
    public boolean isCacheValid(String lang) {
        // A language stored with a null list still counts as valid.
        return listPackage.containsKey(lang);
    }
}
