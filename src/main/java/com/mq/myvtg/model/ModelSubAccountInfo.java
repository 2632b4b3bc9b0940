package com.mq.myvtg.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.cache.ModelCacheExt;

/**
 * Answer of wsGetSubAccountInfo: the main plan (name), the data plan, the balances (prepaid:
 * mainAcc and proAcc; postpaid: prePost and debPost) and the data left in MB.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelSubAccountInfo extends ModelCacheExt {
    public String name;
    public String dataPkgName;
    public Double mainAcc;
    public Double proAcc;
    public Double prePost;
    public Double debPost;
    public Double dataVolume;

    public void saveToCache(Context context) {
        saveModelToCache(context, ModelSubAccountInfo.class);
    }

    public static ModelSubAccountInfo loadFromCache(Context context) {
        return (ModelSubAccountInfo) loadModelFromCache(context, ModelSubAccountInfo.class);
    }
}
