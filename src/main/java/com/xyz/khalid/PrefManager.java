/*
 * Opens a private SharedPreferences file by name. An editor is made only in "edit" mode, so
 * SaveIntData needs that mode, and mode must not be null.
 */
package com.xyz.khalid;

import android.content.Context;
import android.content.SharedPreferences;

/** Integers in a named preference file, opened in "read" or "edit" mode. */
public class PrefManager {
    private final SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public PrefManager(Context context, String file, String mode) {
        pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (mode.equals("edit")) {
            editor = pref.edit();
        }
    }

    public int ReadInt(String key) {
        // An absent key reads as 0.
        return pref.getInt(key, 0);
    }

    public void SaveIntData(String key, int value) {
        editor.putInt(key, value).apply();
    }
}
