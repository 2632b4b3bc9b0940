/*
 * Holds the subscriber's basic profile and keeps it between runs. saveToCache stamps savedAt and
 * stores the object as JSON under this class's name. loadFromCache reads it back, or returns null
 * when nothing is stored or the JSON cannot be read.
 */
package com.mq.myvtg.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.cache.ModelCacheExt;

/** Answer of wsGetSubMainInfo: the subscriber's name, avatar and type (1 prepaid, 2 postpaid). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelSubMainInfo extends ModelCacheExt {
    public String name;
    public String avatar_url;
    public int subType;

    /** True for a prepaid subscriber. */
    @JsonIgnore
    public boolean isTraTruoc() {
        // Any other subType, including 0 when the JSON lacks the key, counts as not prepaid.
        return subType == 1;
    }

    public void saveToCache(Context context) {
        saveModelToCache(context, ModelSubMainInfo.class);
    }

    public static ModelSubMainInfo loadFromCache(Context context) {
        return (ModelSubMainInfo) loadModelFromCache(context, ModelSubMainInfo.class);
    }

    @Override
    public String toString() {
        return "ModelSubMainInfo{name=" + name + ", subType=" + subType + ", avatar_url=" + avatar_url + "}";
    }
}
