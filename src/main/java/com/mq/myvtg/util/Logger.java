/*
 * Logs through android.util.Log behind the global enabled switch; with it off, no debug or error
 * call writes anything. Messages pass through String.valueOf so null logs as "null", and calls
 * without a tag use the MyVTG tag.
 */
package com.mq.myvtg.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger {
    private static final String TAG = "MyVTG";
    public static boolean enabled = true;

    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void error(String msg) {
        if (enabled)
            Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        error(exceptionToString(e));
    }

    public static String exceptionToString(Throwable e) {
        StringWriter writer = new StringWriter();
        // Gives the full printed stack trace, with causes, as one string.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
