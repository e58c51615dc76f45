// Stand-in for the OpenVPN for Android engine's tunnel thread (de.blinkt.openvpn.core, not served
// by any registry): stopping reports DISCONNECTED and stops OpenVPNService.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

public class OpenVPNThread {

    /** False when no tunnel was started. */
    public static boolean stop() {
        Context context = OpenVPNService.tunnel;
        if (context == null) {
            return false;
        }
        OpenVPNService.tunnel = null;
        OpenVPNService.setState(context, "DISCONNECTED");
        context.stopService(new Intent(context, OpenVPNService.class));
        return true;
    }
}
