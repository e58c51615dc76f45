// Stand-in for the OpenVPN for Android engine's management thread (de.blinkt.openvpn.core, not
// served by any registry): only its service check, the same as the module's own.
package de.blinkt.openvpn.core;

import android.content.Context;

import com.ralmerio.potato_lib.Utils.Utils;

public class OpenVpnManagementThread {

    /** Whether the system lists a running service of this class. */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        return Utils.isMyServiceRunning(context, serviceClass);
    }
}
