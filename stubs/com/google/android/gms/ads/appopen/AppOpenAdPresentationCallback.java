// Stand-in for the Google Mobile Ads SDK's app open ad callback (not served by any registry):
// told when a shown app open ad is closed.
package com.google.android.gms.ads.appopen;

public interface AppOpenAdPresentationCallback {
    void onAppOpenAdClosed();
}
