/*
 * Reads and writes string settings in two private SharedPreferences files: the main app file, used
 * by the general get, put, remove and clear methods, and a separate file used only by the two
 * lucky-config methods. Writes use apply, so they reach the in-memory copy at once and the disk
 * later. A null context or key makes a write do nothing and a read return def.
 */
package com.mq.myvtg.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {
    public static void clearPrefs(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("com.mylumitel.selfcare.app.Pref", Context.MODE_PRIVATE);
        // Clears only the main file; values saved with putLuckyConfig are kept.
        pref.edit().clear().apply();
    }

    public static void putPref(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("com.mylumitel.selfcare.app.Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // On SharedPreferences, putString with a null value removes the key, so a later getPref
        // returns def.
        editor.putString(key, value);
        editor.apply();
    }

    public static void removePrefs(Context context, String[] keys) {
        if (context == null || keys == null || keys.length == 0) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("com.mylumitel.selfcare.app.Pref", Context.MODE_PRIVATE);
        // All keys are removed through one editor and saved with a single apply.
        SharedPreferences.Editor editor = pref.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static void putLuckyConfig(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("LuckyConfigPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getPref(Context context, String key, String def) {
        if (context == null || key == null) {
            return def;
        }

        SharedPreferences pref = context.getSharedPreferences("com.mylumitel.selfcare.app.Pref", Context.MODE_PRIVATE);
        String val = "";
        try{
            // getString throws ClassCastException when the stored value is not a String; the catch
            // then returns the empty string set above instead of def.
            val = pref.getString(key, def);
        } catch (Exception e){}
        return val;
    }

    public static String getLuckyConfig(Context context, String key, String def) {
        if (context == null || key == null) {
            return def;
        }
        SharedPreferences pref = context.getSharedPreferences("LuckyConfigPref", Context.MODE_PRIVATE);
        String val = "";
        try{
            val = pref.getString(key, def);
        } catch (Exception e){}
        return val;
    }
}
