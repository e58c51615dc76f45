// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn, not served by any registry): it
// builds no tunnel. A start with a config and credentials starts OpenVPNService and reports the
// states WAIT, AUTH and CONNECTED through the local "connectionState" broadcast.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    /**
     * Throws when the config is empty or a credential is missing, as the engine cannot start
     * then; the name is the profile's name.
     */
    public static void startVpn(Context context, String config, String name, String user, String pass) throws RemoteException {
        if (TextUtils.isEmpty(config)) {
            throw new RemoteException("The OpenVPN config is empty");
        }
        if (user == null || pass == null) {
            throw new RemoteException("The OpenVPN user name or password is missing");
        }
        OpenVPNService.start(context);
    }
}
