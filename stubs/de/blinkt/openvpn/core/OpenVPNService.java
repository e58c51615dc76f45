// Stand-in for the OpenVPN for Android engine's service (de.blinkt.openvpn.core, not served by
// any registry): a plain Service that builds no tunnel. It keeps the connection status and sends
// each state as the local broadcast "connectionState" with the extra "state".
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public class OpenVPNService extends Service {
    private static final String DEFAULT_STATUS = "Not Connected";
    private static String status = DEFAULT_STATUS;
    /** The application context of the running tunnel, null when none runs. */
    static Context tunnel;

    public static String getStatus() {
        return status;
    }

    public static void setDefaultStatus() {
        status = DEFAULT_STATUS;
    }

    /** Called by OpenVpnApi.startVpn: starts this service and reports the connection. */
    public static void start(Context context) {
        tunnel = context.getApplicationContext();
        tunnel.startService(new Intent(tunnel, OpenVPNService.class));
        setState(tunnel, "WAIT");
        setState(tunnel, "AUTH");
        setState(tunnel, "CONNECTED");
    }

    /** The broadcast reaches its receivers later, on the main thread. */
    static void setState(Context context, String state) {
        status = state;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("connectionState").putExtra("state", state));
    }

    /** A byte count in steps of 1024 with two decimals and its unit, e.g. "512.00 MB". */
    public static String bytesToHumanRead(double bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", bytes, units[unit]);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields null here; the engine's real service extends VpnService and returns a
        // binder.
        return null;
    }
}
