// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): the base error type;
// the in-memory stand-in never fails.
package com.anchorfree.vpnsdk.exceptions;

public class VpnException extends Exception {

    public VpnException(String message) {
        super(message);
    }
}
