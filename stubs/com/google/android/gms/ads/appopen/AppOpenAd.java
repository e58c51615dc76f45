// Stand-in for the Google Mobile Ads SDK's app open ad (not served by any registry): no ad is
// ever served, so every load ends in a "no fill" failure, posted to the main thread.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    /** The SDK's code for a request that got no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback callback) {
        // Always fails, even when online; the SDK requests an ad and can call onAppOpenAdLoaded.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAppOpenAdFailedToLoad(ERROR_CODE_NO_FILL));
    }

    public abstract void show(Activity activity, AppOpenAdPresentationCallback callback);

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAppOpenAdFailedToLoad(int errorCode) {
        }
    }
}
