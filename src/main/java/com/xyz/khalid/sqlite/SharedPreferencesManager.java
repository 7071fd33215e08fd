/*
 * Holds one static handle to the "app_settings" file, taken from the application context so that
 * no activity is kept. Every method needs init to have run first, because preferences is null
 * until then.
 */
package com.xyz.khalid.sqlite;

import android.content.Context;
import android.content.SharedPreferences;

/** App-wide settings: the ad settings as loaded, and plain strings. init must run first. */
public class SharedPreferencesManager {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static void setAdmobJson(String key, String value) {
        // Ad keys share the file with setString, so an ad key equal to another setting's key
        // overwrites it.
        setString(key, value);
    }

    /** Never null: "" when the key is absent. */
    public static String getAdmobJson(String key) {
        return preferences.getString(key, "");
    }

    public static void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
