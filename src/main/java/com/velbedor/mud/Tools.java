/*
 * Opens one private preferences file named tools and keeps its handle in a static field that both
 * accessors read. Calling either accessor before init throws NullPointerException.
 */
package com.velbedor.mud;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Integers kept in SharedPreferences, so that they outlive a restart. init must run first.
 */
public class Tools {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("tools", Context.MODE_PRIVATE);
    }

    public static void setIntegerForKey(String key, int value) {
        // commit writes synchronously before it returns, so the value is on disk even if the
        // process ends right after.
        preferences.edit().putInt(key, value).commit();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
