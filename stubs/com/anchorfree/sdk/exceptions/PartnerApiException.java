// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): a backend error with
// its content (e.g. "NOT_AUTHORIZED"); the in-memory stand-in never fails.
package com.anchorfree.sdk.exceptions;

import com.anchorfree.vpnsdk.exceptions.VpnException;

public class PartnerApiException extends VpnException {
    private final String content;

    public PartnerApiException(String content) {
        super(content);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
