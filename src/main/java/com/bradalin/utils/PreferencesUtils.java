/*
 * Reads and writes strings in one private SharedPreferences file that all callers share. putString
 * uses apply, which updates the in-memory values at once and writes to disk in the background, so
 * an immediate getString sees the new value.
 */
package com.bradalin.utils;

import android.content.Context;

/**
 * SharedPreferences读写
 */
public class PreferencesUtils {
    private static final String NAME = "bradalin";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
