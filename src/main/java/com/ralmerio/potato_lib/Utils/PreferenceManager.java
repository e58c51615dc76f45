/*
 * Stores and reads one long timestamp in a private SharedPreferences file. A caller creates an
 * instance with initPrefManager, then writes with setLastUpdate and reads with getLastUpdate.
 */
package com.ralmerio.potato_lib.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time of the last data update in the Utils.Constance.SHARED_PREF file.
 */
public class PreferenceManager {

    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        preferences = context.getSharedPreferences(Utils.Constance.SHARED_PREF, Context.MODE_PRIVATE);
    }

    public static PreferenceManager initPrefManager(Context context) {
        return new PreferenceManager(context);
    }

    /**
     * Milliseconds since the epoch, or 0 when no update was recorded.
     */
    public long getLastUpdate(Context context) {
        // Reads from the preferences opened in the constructor, so the result matches whatever
        // setLastUpdate last applied.
        return preferences.getLong(Utils.Constance.LAST_UPDATED, 0L);
    }

    public void setLastUpdate(long time) {
        // apply() writes to disk in the background but updates the in-memory map at once, so a
        // getLastUpdate right after this already sees the new time.
        preferences.edit().putLong(Utils.Constance.LAST_UPDATED, time).apply();
    }
}
