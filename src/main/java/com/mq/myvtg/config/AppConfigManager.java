package com.mq.myvtg.config;

import android.content.Context;

import com.mq.myvtg.model.FunctionConfig;
import com.mq.myvtg.model.ModelAppConfig;

import java.lang.ref.WeakReference;

/** Holds the app configuration last received, for the whole app. */
public class AppConfigManager {
    private static final AppConfigManager instance = new AppConfigManager();

    private ModelAppConfig appConfig;
    private WeakReference<Context> context;

    public static AppConfigManager getInstance() {
        return instance;
    }

    public ModelAppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(ModelAppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /** The context of the screen in front, or null; only a weak reference is kept. */
    public void setContext(Context context) {
        this.context = context == null ? null : new WeakReference<>(context);
    }

    /** The entry of the current config's functions with this key, or null. */
    public FunctionConfig getFunctionConfig(String key) {
        if (appConfig == null || appConfig.functions == null)
            return null;
        for (FunctionConfig config : appConfig.functions) {
            if (config != null && key.equals(config.key))
                return config;
        }
        return null;
    }
}
