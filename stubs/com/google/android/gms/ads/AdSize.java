// Stand-in for the Google Mobile Ads SDK (not served by any registry): a banner size; no banner
// is ever served, so it is not measured.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationBannerAdSizeWithWidth(Context context, int width) {
        // The width is ignored; the SDK sizes the banner by it.
        return new AdSize();
    }
}
