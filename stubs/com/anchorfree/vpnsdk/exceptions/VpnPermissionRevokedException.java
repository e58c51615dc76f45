// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): an error type the app
// tells apart; the in-memory stand-in never fails.
package com.anchorfree.vpnsdk.exceptions;

public class VpnPermissionRevokedException extends VpnException {

    public VpnPermissionRevokedException(String message) {
        super(message);
    }
}
