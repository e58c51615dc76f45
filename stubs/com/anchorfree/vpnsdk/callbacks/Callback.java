// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): a result callback.
package com.anchorfree.vpnsdk.callbacks;

import com.anchorfree.vpnsdk.exceptions.VpnException;

public interface Callback<T> {
    void success(T result);

    void failure(VpnException e);
}
