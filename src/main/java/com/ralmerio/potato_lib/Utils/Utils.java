/*
 * Holds shared string constants and a few small helpers used across the VPN library. Constance
 * gathers preference keys, folder names and broadcast action strings, such as the VPN_START,
 * VPN_STOP and NO_INT actions that VpnManger sends, so that senders and receivers use one
 * spelling. getParentFolder gives the folder where config files are read from, isMyServiceRunning
 * checks whether a given service class is running, and getHumanDate formats the current time.
 */
package com.ralmerio.potato_lib.Utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public final static class Constance {

        public final static String SHARED_PREF = "shared_pref";

        public final static String LAST_UPDATED = "last_updated";

        public final static String IP_VANISH_USER = "IpVanishUser";
        public final static String IP_VANISH_PASS = "IpVanishPass";

        public final static String SELECTION_FLAG = "selectionFlag";

        /**
         * Both adapters compare against this exact text to pick the fast-server row, so changing
         * it changes which entry gets the lightning icon.
         */
        public final static String FAST_SERVER = "fastest server";
        /**
         * A format pattern with a single %s slot, to be filled with String.format.
         */
        public final static String FLAG_ENDPOINT = "https://flagpedia.net/data/flags/w702/%s.png";

        public final static String SHOW_DIALOG = "show_dialog";

        public final static String DATA_DOWNLOADED = "data_down";

        public final static String NO_INT = "no_interner";

        public final static String VPN_START = "vpn_start";
        public final static String VPN_STOP = "vpn_stop";

        public final static String SURF_FOLDER_ALL = "SurfAllFolder";
        public final static String SURF_FOLDER_SPLASH = "SurfSplashFolder";
        public final static String SURF_USERNAME = "username";
        public final static String SURF_PASSWORD = "pass";

        public final static String IP_FOLDER_ALL = "IpVanishAllFolder";
        public final static String IP_FOLDER_SPLASH = "IpVanishSplashFolder";

    }


    public static File getParentFolder(Context context) {
        // Only builds a path under the app's private files directory; the folder is not created
        // here.
        return new File(context.getFilesDir(), "Vpn Files");
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service the call will report, and a match
        // compares fully qualified class names.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getHumanDate() {
        Date date = new Date();
        String strDateFormat = "HH:mm:ss";
        // Uses the default locale and time zone; HH is the 24-hour clock, so 3:05:09 PM comes out
        // as 15:05:09.
        SimpleDateFormat objSDF = new SimpleDateFormat(strDateFormat);
        return objSDF.format(date);
    }

}
