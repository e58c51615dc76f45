// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): a transport error
// with its code; the in-memory stand-in never fails.
package com.anchorfree.vpnsdk.transporthydra;

import com.anchorfree.vpnsdk.exceptions.VpnException;

public class HydraVpnTransportException extends VpnException {
    private final int code;

    public HydraVpnTransportException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
