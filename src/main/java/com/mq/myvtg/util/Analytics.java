package com.mq.myvtg.util;

/** Screen views and user events. No analytics service is linked, so both go to the debug log. */
public final class Analytics {
    private static final String TAG = "Analytics";

    public static void trackScreen(String screen) {
        Logger.debug(TAG, "screen " + screen);
    }

    public static void trackEvent(String category, String action) {
        Logger.debug(TAG, "event " + category + "/" + action);
    }

    public static void trackEvent(String category, String action, String label) {
        Logger.debug(TAG, "event " + category + "/" + action + "/" + label);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        Logger.debug(TAG, "event " + category + "/" + action + "/" + label + "=" + value);
    }
}
