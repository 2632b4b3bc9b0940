package com.mq.myvtg.model.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.myvtg.util.Logger;

/**
 * Base of the models a screen keeps between runs: each class is stored as JSON under its name in
 * a private preference file, with the language it was loaded in and the time it was saved.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelCacheExt {
    private static final String FILE = "ModelCache";
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public String language;
    public long savedAt;

    public boolean isCacheValid(String lang) {
        return lang != null && lang.equals(language);
    }

    public void saveModelToCache(Context context, Class<?> cls) {
        savedAt = System.currentTimeMillis();
        try {
            prefs(context).edit().putString(cls.getName(), mapper.writeValueAsString(this)).apply();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static Object loadModelFromCache(Context context, Class<?> cls) {
        String json = prefs(context).getString(cls.getName(), null);
        if (json == null)
            return null;
        try {
            return mapper.readValue(json, cls);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public static void clearCache(Context context, Class<?> cls) {
        prefs(context).edit().remove(cls.getName()).apply();
    }

    /** Drops every stored copy, as when another subscriber logs in. */
    public static void clearAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
