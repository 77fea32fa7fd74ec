/*
 * Thin wrappers over the default SharedPreferences for long, string and boolean values. The
 * context is read from App.getContext() once, when the class loads. If it was null at that point,
 * every setter does nothing and every getter returns its default for as long as the process runs.
 */
package com.dravivio.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dravivio.application.App;

public class PreferenceUtils {

    /**
     * This is set once during class initialisation and never refreshed.
     */
    static Context context = App.getContext();

    public static void setLong(String key, long value) {
        if (context == null) {
            return;
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get that follows sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putLong(key, value).apply();
    }

    public static void setString(String key, String value) {
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        if (context == null) {
            return false;
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static long getLong(String key, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    /**
     * With this overload, a missing key and a null context both return "", so callers cannot tell
     * the two apart.
     */
    public static String getString(String key) {
        if (context == null) {
            return "";
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
