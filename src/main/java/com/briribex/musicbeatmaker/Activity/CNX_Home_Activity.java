/*
 * Shows a home menu of four drum images, each opening a different drum screen, plus a native ad
 * slot and a back button. Every drum tap and every back press go through the same gate. When
 * CNX_Start_Activity.adlods is 1 and the matching flag is set, the shared CNX_Help.interstitialAd
 * is shown first if it is loaded, and navigation runs from its close callback. Otherwise
 * navigation happens at once. The screen finishes itself after each navigation, and native ads
 * requested in onCreate are kept in mNativeAds and destroyed with the activity.
 */
package com.briribex.musicbeatmaker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.briribex.musicbeatmaker.Addmodul.CNX_SecondActivity;
import com.briribex.musicbeatmaker.CNX_Help;
import com.briribex.musicbeatmaker.CNX_Start_Activity;
import com.briribex.musicbeatmaker.R;
import com.briribex.musicbeatmaker.utils.Helpresize;

import java.util.ArrayList;
import java.util.List;

public class CNX_Home_Activity extends AppCompatActivity {

    ImageView ludwig_drum, electric_drum, all_elctric_drum, multi_drum;

    private FrameLayout flNativeAds;

    /**
     * Every native ad the loader delivers is kept here, whether or not it is displayed, so
     * onDestroy can destroy each one.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<UnifiedNativeAd>();
    private UnifiedNativeAdView nativeAdView;

    /**
     * Held as a field because the load callback asks it isLoading(); it is assigned by build()
     * before loadAd starts, so the callback never sees it null.
     */
    private AdLoader adLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and requestWindowFeature come before setContentView; the no-title request
        // must precede setting the content or the framework throws.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.cnx_home_activity);

        // Native ad setup looks up views in the layout just inflated, so it must follow
        // setContentView.
        initNativeAdvanceAds();

        // Screen size in pixels is published to the static CNX_Help.width and CNX_Help.height for
        // other code to read.
        CNX_Help.width = getResources().getDisplayMetrics().widthPixels;
        CNX_Help.height = getResources().getDisplayMetrics().heightPixels;

        electric_drum = findViewById(R.id.electric_drum);
        electric_drum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ad gate: an interstitial is considered only when adlods is 1 and homeactivity is
                // true; any other combination opens the drum demo screen straight away.
                if (CNX_Start_Activity.adlods == 1 && CNX_Start_Activity.homeactivity) {
                    try {
                        // If CNX_Help.interstitialAd is null, isLoaded() throws and the catch
                        // below falls back to a reload request plus direct navigation.
                        if (CNX_Help.interstitialAd.isLoaded()) {
                            // The listener is attached before show() so that moving to the next
                            // screen happens only after the user closes the ad.
                            CNX_Help.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Code to be executed when the interstitial ad is closed.
                                    CNX_Help.loadInterstitial(getApplicationContext());
                                    // interstitialloaded is true only while the ad is on screen:
                                    // it is set just before show() and cleared here on close.
                                    CNX_Start_Activity.interstitialloaded = false;
                                    startActivity(new Intent(CNX_Home_Activity.this, CNX_DrumDemoActivity.class));
                                    finish();
                                }
                            });
                            CNX_Start_Activity.interstitialloaded = true;
                            CNX_Help.interstitialAd.show();
                        } else {
                            // Not loaded yet: ask CNX_Help for another interstitial and navigate
                            // without waiting for it.
                            CNX_Help.loadInterstitial(getApplicationContext());
                            startActivity(new Intent(CNX_Home_Activity.this, CNX_DrumDemoActivity.class));
                            // finish() removes this menu from the back stack, so back from the
                            // next screen does not return here unless that screen starts it again.
                            finish();
                        }
                    }catch (NullPointerException e){
                        CNX_Help.loadInterstitial(getApplicationContext());
                        startActivity(new Intent(CNX_Home_Activity.this, CNX_DrumDemoActivity.class));
                        finish();
                    }
                }else {
                    startActivity(new Intent(CNX_Home_Activity.this, CNX_DrumDemoActivity.class));
                    finish();
                }
            }
        });

        // Same gate as electric_drum, leading to CNX_GameActivity.
        ludwig_drum = findViewById(R.id.ludwig_drum);
        ludwig_drum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CNX_Start_Activity.adlods == 1 && CNX_Start_Activity.homeactivity) {
                    try {
                        if (CNX_Help.interstitialAd.isLoaded()) {

                            CNX_Help.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Code to be executed when the interstitial ad is closed.
                                    CNX_Help.loadInterstitial(getApplicationContext());
                                    CNX_Start_Activity.interstitialloaded = false;
                                    startActivity(new Intent(CNX_Home_Activity.this, CNX_GameActivity.class));
                                    finish();
                                }
                            });
                            CNX_Start_Activity.interstitialloaded = true;
                            CNX_Help.interstitialAd.show();
                        } else {
                            CNX_Help.loadInterstitial(getApplicationContext());
                            startActivity(new Intent(CNX_Home_Activity.this, CNX_GameActivity.class));
                            finish();
                        }
                    }catch (NullPointerException e){
                        CNX_Help.loadInterstitial(getApplicationContext());
                        startActivity(new Intent(CNX_Home_Activity.this, CNX_GameActivity.class));
                        finish();
                    }
                }else {
                    startActivity(new Intent(CNX_Home_Activity.this, CNX_GameActivity.class));
                    finish();
                }
            }
        });

        // Same gate, leading to CNX_MainActivity, whose own back handler starts this activity
        // again because this one has finished.
        all_elctric_drum = findViewById(R.id.all_elctric_drum);
        all_elctric_drum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CNX_Start_Activity.adlods == 1 && CNX_Start_Activity.homeactivity) {
                    try {
                        if (CNX_Help.interstitialAd.isLoaded()) {

                            CNX_Help.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Code to be executed when the interstitial ad is closed.
                                    CNX_Help.loadInterstitial(getApplicationContext());
                                    CNX_Start_Activity.interstitialloaded = false;
                                    startActivity(new Intent(CNX_Home_Activity.this, CNX_MainActivity.class));
                                    finish();
                                }
                            });
                            CNX_Start_Activity.interstitialloaded = true;
                            CNX_Help.interstitialAd.show();
                        } else {
                            CNX_Help.loadInterstitial(getApplicationContext());
                            startActivity(new Intent(CNX_Home_Activity.this, CNX_MainActivity.class));
                            finish();
                        }
                    }catch (NullPointerException e){
                        CNX_Help.loadInterstitial(getApplicationContext());
                        startActivity(new Intent(CNX_Home_Activity.this, CNX_MainActivity.class));
                        finish();
                    }
                }else {
                    startActivity(new Intent(CNX_Home_Activity.this, CNX_MainActivity.class));
                    finish();
                }
            }
        });

        // Same gate, leading to CNX_SecondActivity.
        multi_drum = findViewById(R.id.multi_drum);
        multi_drum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CNX_Start_Activity.adlods == 1 && CNX_Start_Activity.homeactivity) {
                    try {
                        if (CNX_Help.interstitialAd.isLoaded()) {
                            CNX_Help.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Code to be executed when the interstitial ad is closed.
                                    CNX_Help.loadInterstitial(getApplicationContext());
                                    CNX_Start_Activity.interstitialloaded = false;
                                    startActivity(new Intent(CNX_Home_Activity.this, CNX_SecondActivity.class));
                                    finish();
                                }
                            });
                            CNX_Start_Activity.interstitialloaded = true;
                            CNX_Help.interstitialAd.show();
                        } else {
                            CNX_Help.loadInterstitial(getApplicationContext());
                            startActivity(new Intent(CNX_Home_Activity.this, CNX_SecondActivity.class));
                            finish();
                        }
                    }catch (NullPointerException e){
                        CNX_Help.loadInterstitial(getApplicationContext());
                        startActivity(new Intent(CNX_Home_Activity.this, CNX_SecondActivity.class));
                        finish();
                    }
                }else {
                    startActivity(new Intent(CNX_Home_Activity.this, CNX_SecondActivity.class));
                    finish();
                }
            }
        });

        // The on-screen back arrow routes through onBackPressed, so it gets the same ad gate as
        // the system back key.
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // getheightandwidth runs ahead of every setSize call below, the same order used in
        // CNX_MainActivity.resize.
        Helpresize.getheightandwidth(getApplicationContext());

        Helpresize.setSize(back, 90, 90, true);
        Helpresize.setSize(findViewById(R.id.ll), 1080, 150, true);


        Helpresize.setSize(electric_drum, 418, 461, true);
        Helpresize.setSize(multi_drum, 418, 461, true);
        Helpresize.setSize(ludwig_drum, 418, 461, true);
        Helpresize.setSize(all_elctric_drum, 418, 461, true);
    }

    @Override
    public void onBackPressed() {

        // Back uses its own flag, homeactivityback, separate from the homeactivity flag that gates
        // the drum taps; with no ad the activity simply finishes.
        if (CNX_Start_Activity.adlods == 1
                && CNX_Start_Activity.homeactivityback) {

            try {
                if (CNX_Help.interstitialAd.isLoaded()) {
                    // Finishing waits for the ad to close, so the activity stays alive behind the
                    // interstitial.
                    CNX_Help.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            CNX_Help.loadInterstitial(getApplicationContext());
                            CNX_Start_Activity.interstitialloaded = false;
                            finish();
                        }
                    });
                    CNX_Start_Activity.interstitialloaded = true;
                    CNX_Help.interstitialAd.show();
                } else {
                    CNX_Help.loadInterstitial(getApplicationContext());
                    finish();

                }
            }catch (NullPointerException e){
                // Null interstitial: request one and finish.
                CNX_Help.loadInterstitial(getApplicationContext());
                finish();
            }

        } else {
            finish();

        }
    }

    @Override
    public void onDestroy() {
        // The native ads loaded for this screen are released with it.
        for (UnifiedNativeAd ad : mNativeAds) {
            ad.destroy();
        }
        super.onDestroy();
    }

    /**
     * Hides the ad frame until an ad arrives, then registers each asset view with the
     * UnifiedNativeAdView so the SDK knows which views hold the media, headline, body, call to
     * action and icon; the request is sent last.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.flNativeAds);
        // The frame stays GONE if no ad ever loads, since the failure listener only logs.
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        loadNativeAds();
    }

    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {

        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Headline, body and call to action are set by casting the registered views, so the layout
        // must use a TextView, a TextView and a Button for them; the icon is optional.
        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon is made INVISIBLE rather than GONE, keeping its space in the layout.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // setNativeAd comes after all assets are filled, binding the ad to the view for click and
        // impression handling.
        adView.setNativeAd(nativeAd);

    }

    private void loadNativeAds() {

        // Video ads are set to play with sound from the start.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        // The ad unit id comes from the static CNX_Start_Activity.nativeid_choose, and the request
        // itself is built by ConsentSDK.getAdRequest.
        AdLoader.Builder builder =
                new AdLoader.Builder(this, CNX_Start_Activity.nativeid_choose);
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Each delivered ad is stored first, so it is destroyed later even if it
                        // is never shown.
                        mNativeAds.add(unifiedNativeAd);

                        // The view is filled only once the loader reports it is no longer loading,
                        // and the frame becomes visible just before it is populated.
                        if (!adLoader.isLoading()) {
                            flNativeAds.setVisibility(View.VISIBLE);
                            populateNativeAdView(unifiedNativeAd, nativeAdView);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        // Failure is only logged, and the ad frame stays hidden.
                        Log.e("CANDLUM_MainActivity", "The previous native ad failed to load. Attempting to"
                                + " load another.");

                    }
                }).withNativeAdOptions(adOptions)
                .build();

        // Starts the load; results arrive in the listeners above.
        adLoader.loadAd(ConsentSDK.getAdRequest(this));
    }

}
