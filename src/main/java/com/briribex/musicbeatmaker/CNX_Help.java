/*
 * Holds the screen size and the one interstitial shared by the music screens. setSize measures the
 * screen the first time it finds no stored size. Helpresize may overwrite that size before later
 * calls.
 */
package com.briribex.musicbeatmaker;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shared screen size and interstitial. Sizes are given on a 1080 x 1920 reference screen and
 * scaled to the real one.
 */
public class CNX_Help {

    public static int width;
    public static int height;
    /**
     * Shared across screens; each loadInterstitial call drops the previous instance.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Sets the view's size from reference pixels. With sameRatio both sides scale by the width,
     * so the view keeps its shape; otherwise the height scales by the screen height.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        // Measured lazily from the view's own resources when no size is stored yet.
        if (width == 0 || height == 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that is not yet attached has no params, so a plain pair is made and set.
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        // For example, on a 1440-wide screen, w = 90 gives 1440 * 90 / 1080 = 120.
        params.width = width * w / 1080;
        params.height = sameRatio ? width * h / 1080 : height * h / 1920;
        view.setLayoutParams(params);
    }

    /**
     * Replaces the shared interstitial with a new one for the splash unit id and starts loading
     * it.
     */
    public static void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(CNX_Start_Activity.fullscreen);
        // Loading is asynchronous, so the ad may not be ready when this returns.
        interstitialAd.loadAd(ConsentSDK.getAdRequest(context));
    }
}
