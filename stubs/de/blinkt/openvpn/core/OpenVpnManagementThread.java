// Stand-in for the OpenVPN for Android engine's management thread (de.blinkt.openvpn.core, not
// served by any registry): only its service check.
package de.blinkt.openvpn.core;

import android.app.ActivityManager;
import android.content.Context;

public class OpenVpnManagementThread {

    /** Whether the system lists a running service of this class. */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
