// Stand-in for the Google Mobile Ads SDK (not served by any registry): the error every load ends in.
package com.google.android.gms.ads;

public class LoadAdError {
    /** The SDK's code for a request that got no ad. */
    static final int ERROR_CODE_NO_FILL = 3;

    private final int code;

    LoadAdError(int code) {
        this.code = code;
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL);
    }

    public int getCode() {
        return code;
    }
}
