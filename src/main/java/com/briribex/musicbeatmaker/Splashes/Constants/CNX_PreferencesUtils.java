/*
 * A thin wrapper that reads and writes string values in the private preferences file
 * cnx_splash_pref.
 */
package com.briribex.musicbeatmaker.Splashes.Constants;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One shared-preferences file for the splash and exit screens' saved values.
 */
public class CNX_PreferencesUtils {

    private final SharedPreferences preferences;

    private CNX_PreferencesUtils(Context context) {
        // Using the application context keeps the wrapper from holding any activity.
        preferences = context.getApplicationContext().getSharedPreferences("cnx_splash_pref", Context.MODE_PRIVATE);
    }

    /**
     * The system keeps one SharedPreferences per file, so each wrapper sees the same values.
     */
    public static CNX_PreferencesUtils getInstance(Context context) {
        return new CNX_PreferencesUtils(context);
    }

    /**
     * Empty when nothing is saved under the key.
     */
    public String getPrefString(String key) {
        return preferences.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // apply writes in the background, but the new value can be read at once through any
        // wrapper.
        preferences.edit().putString(key, value).apply();
    }
}
