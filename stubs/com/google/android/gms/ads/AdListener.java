// Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad is ever served, so
// listeners only ever hear a "no fill" failure.
package com.google.android.gms.ads;

/**
 * Ad events. Failures arrive through onAdFailedToLoad(LoadAdError), which hands the code on to
 * the older onAdFailedToLoad(int), so a listener overriding either one hears of it.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }
}
