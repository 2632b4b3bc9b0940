/*
 * Sets up process-wide state at startup: the gateway address comes from resources, and the chosen
 * language is stored in preferences, in both config singletons and as the default locale.
 */
package com.mq.myvtg.base;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.mq.myvtg.api.AppConfig;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.PrefHelper;
import com.mylumitel.selfcare.app.R;

import java.util.Locale;

public class MyVTGApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().gatewayUrl = getString(R.string.gateway_url);
        // Runs after gatewayUrl is set. setLanguage writes the language from DeviceUtils back to
        // preferences.
        setLanguage(DeviceUtils.getCurrentLang(this));
    }

    /** Saves the language ("en" or "rn") and switches the app's resources to it. */
    public void setLanguage(String code) {
        PrefHelper.putPref(this, "KEY_CURRENT_LANG", code);
        AppConfig.getInstance().language = code;
        Session.getInstance().language = code;

        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Applies the locale to this application's Resources, so strings loaded afterwards use the
        // new language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
