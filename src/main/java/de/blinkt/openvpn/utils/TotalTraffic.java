/*
 * Holds two process-wide static values that any code can read or overwrite directly. getTotalUsed
 * only returns the field.
 */
package de.blinkt.openvpn.utils;

/**
 * Traffic used today, in bytes, and the daily limit in MB. The limit blocks nothing until the
 * start screen's config (d_limit) sets it.
 */
public class TotalTraffic {

    public static double limitInMB = Double.MAX_VALUE;

    public static double totalUsed = 0.0;

    public static double getTotalUsed() {
        return totalUsed;
    }
}
