// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): an error type the app
// tells apart; the in-memory stand-in never fails.
package com.anchorfree.vpnsdk.exceptions;

public class NetworkRelatedException extends VpnException {

    public NetworkRelatedException(String message) {
        super(message);
    }
}
