/*
 * Application that manages an app open ad. It tracks the last started activity through the
 * activity callbacks. On each return of the process to the foreground, it asks AppOpenAdManager to
 * show its ad there. The manager keeps at most one loaded ad, shows it once, then requests the
 * next. Its isShowingAd flag also stops the ad's own screen from becoming the current one.
 */
package com.briribex.musicbeatmaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bradaza.hydraclient.StartApplication;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;

/**
 * The application: keeps the app open ad and shows it over the current screen when the app
 * comes back to the foreground. The process lifecycle reaches onMoveToForeground through
 * MyApplication_LifecycleAdapter.
 */
public class MyApplication extends StartApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Cleared when the app open ad must not be shown on return to the foreground.
     */
    public static boolean needToShow = true;
    /**
     * Created in onCreate, before any callback can reach it.
     */
    AppOpenAdManager appOpenAdManager;
    /**
     * The last started screen; null until the first activity starts.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenAdManager = new AppOpenAdManager();
        registerActivityLifecycleCallbacks(this);
        // The observer makes onMoveToForeground run on each ON_START of the whole process, not of
        // single screens.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Shows a loaded app open ad over the current screen, or requests one when none is loaded,
     * except on the start screen (which shows it itself) and while an interstitial is on screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // All four conditions must hold; with no started activity yet, there is no screen to show
        // the ad over.
        if (needToShow && currentActivity != null && !(currentActivity instanceof CNX_Start_Activity)
                && !CNX_Start_Activity.interstitialloaded) {
            // Nothing follows the ad here, so the listener is empty.
            appOpenAdManager.showAdIfAvailable(currentActivity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                }
            });
        }
    }

    /**
     * Lets a screen wait for the ad: the listener runs at once when none is loaded, otherwise when
     * the ad closes.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * The ad's own screen does not replace the screen it is shown over.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Loads one app open ad for the appopen unit id at a time and shows it once.
     */
    class AppOpenAdManager {

        AppOpenAd appOpenAd;
        private boolean isLoadingAd = false;
        private boolean isFaildLoadingAd = false;
        boolean isShowingAd = false;

        public void loadAd(Context context) {
            // At most one request runs at a time, and a loaded ad is never replaced.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            // Clearing the failure flag at the start makes it describe only the latest request.
            isFaildLoadingAd = false;
            AppOpenAd.load(context, CNX_Start_Activity.appopen, ConsentSDK.getAdRequest(context),
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAppOpenAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            // isLoadingAd is cleared in both callbacks, so after a failure the
                            // next show attempt can request again.
                            isLoadingAd = false;
                        }

                        @Override
                        public void onAppOpenAdFailedToLoad(int errorCode) {
                            isLoadingAd = false;
                            isFaildLoadingAd = true;
                        }
                    });
        }

        public boolean isAdAvailable() {
            return appOpenAd != null;
        }

        /**
         * True once the last load has failed, until the next load starts.
         */
        public boolean isFaildLoadingAd() {
            return isFaildLoadingAd;
        }

        /**
         * Without a loaded ad the listener completes at once and a new ad is requested; with one,
         * it completes when the ad is closed, and the next ad is requested then.
         */
        public void showAdIfAvailable(final Activity activity, final OnShowAdCompleteListener onShowAdCompleteListener) {
            // A second request while an ad is up is ignored, and its listener is never called.
            if (isShowingAd) {
                return;
            }
            if (!isAdAvailable()) {
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            // Set before show, so onActivityStarted skips the ad's own screen.
            isShowingAd = true;
            appOpenAd.show(activity, new AppOpenAdPresentationCallback() {
                @Override
                public void onAppOpenAdClosed() {
                    // Dropping the shown ad makes the next show request a fresh one.
                    appOpenAd = null;
                    isShowingAd = false;
                    onShowAdCompleteListener.onShowAdComplete();
                    // The activity serves only as the context for the next request.
                    loadAd(activity);
                }
            });
        }
    }
}
