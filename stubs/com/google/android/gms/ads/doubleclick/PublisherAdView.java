// Stand-in for the Google Mobile Ads SDK's Ad Manager banner (not served by any registry): a real,
// empty view; no banner is ever served into it.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * The unit id and sizes are ignored; the SDK uses both.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    /** No ad is served: the view stays empty. */
    public void loadAd(PublisherAdRequest request) {
    }
}
