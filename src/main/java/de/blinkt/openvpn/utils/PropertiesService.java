/*
 * Returns a per-day string from a private preferences file, keyed by the day string. A caller must
 * pass a key in the same format that was used when the value was written.
 */
package de.blinkt.openvpn.utils;

import android.content.Context;

/**
 * Reads the bytes used on a day (UStats.getHumanDate() gives today's key) from the
 * "daily_quota" preferences.
 */
public class PropertiesService {

    /**
     * The byte count as a string, or "" when nothing is stored for that day.
     */
    public static String getDailyQuota(Context context, String day) {
        return context.getSharedPreferences("daily_quota", Context.MODE_PRIVATE).getString(day, "");
    }
}
