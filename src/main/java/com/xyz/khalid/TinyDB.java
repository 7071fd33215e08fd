/*
 * Reads and writes single values in the app's default SharedPreferences. Each put opens its own
 * editor and applies it, so later reads see the value at once while the disk write happens in the
 * background.
 */
package com.xyz.khalid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Small typed access to the app's default SharedPreferences. */
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public String getString(String key) {
        // An absent key reads as "" here, and as 0 in getLong.
        return preferences.getString(key, "");
    }

    /** A null value removes the key, as SharedPreferences does. */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
