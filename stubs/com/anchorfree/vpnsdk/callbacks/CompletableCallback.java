// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): a completion callback.
package com.anchorfree.vpnsdk.callbacks;

import com.anchorfree.vpnsdk.exceptions.VpnException;

public interface CompletableCallback {
    void complete();

    void error(VpnException e);
}
