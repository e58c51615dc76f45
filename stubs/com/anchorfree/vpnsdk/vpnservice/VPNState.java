// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): the VPN states.
package com.anchorfree.vpnsdk.vpnservice;

/**
 * Holds fewer states than the SDK's enum.
 */
public enum VPNState {
    IDLE,
    CONNECTING_CREDENTIALS,
    CONNECTED,
    PAUSED
}
