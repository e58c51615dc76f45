/*
 * Builds a date-only key for the current day, so anything stored under it changes key at local
 * midnight.
 */
package de.blinkt.openvpn.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UStats {

    /**
     * Today's date, e.g. "2024-05-31", the key of the daily quota.
     */
    public static String getHumanDate() {
        // A new SimpleDateFormat per call keeps that non-thread-safe class unshared, and Locale.US
        // keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
