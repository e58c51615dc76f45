/*
 * Shows six drum-kit images in three rows with an adaptive banner ad, and opens a stage screen set
 * up for whichever kit is tapped. Every tap goes through onClick, which may show the shared
 * interstitial first and then hands the view to callintent, where the view id picks setup number 0
 * to 5. The banner is created only after the container's first layout, so its width can be
 * measured. Back returns to CNX_Home_Activity by starting it anew.
 */
package com.briribex.musicbeatmaker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.briribex.musicbeatmaker.CNX_Help;
import com.briribex.musicbeatmaker.CNX_Start_Activity;
import com.briribex.musicbeatmaker.R;
import com.briribex.musicbeatmaker.utils.Helpresize;

public class CNX_MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Guards the global layout listener, which fires on every layout pass, so that loadBanner runs
     * once.
     */
    public boolean initialLayoutComplete = false;
    Animation animation;
    ImageView drum001, drum002, drum003, drum004, drum005, drum006;
    private PublisherAdView admobadView;
    private FrameLayout adContainerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.cnx_activity_main1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindview();

        adContainerView = findViewById(R.id.ad_view_container);
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true;
                            loadBanner(getAdSize());
                        }
                    }
                });

    }

    private void bindview() {

        drum001 = findViewById(R.id.drum001);
        drum001.setOnClickListener(this);
        drum002 = findViewById(R.id.drum002);
        drum002.setOnClickListener(this);
        drum003 = findViewById(R.id.drum003);
        drum003.setOnClickListener(this);
        drum004 = findViewById(R.id.drum004);
        drum004.setOnClickListener(this);
        drum005 = findViewById(R.id.drum005);
        drum005.setOnClickListener(this);
        drum006 = findViewById(R.id.drum006);
        drum006.setOnClickListener(this);
        // Sizing runs after all six drum views are bound, since resize passes them to Helpresize.
        resize();

    }

    private void resize() {

        // Same order as the home screen: getheightandwidth runs before any setSize call.
        Helpresize.getheightandwidth(getApplicationContext());

        Helpresize.setSize(findViewById(R.id.rel), 1080,
                461, true);

        Helpresize.setSize(findViewById(R.id.rel2), 1080,
                461, true);

        Helpresize.setSize(findViewById(R.id.rel3), 1080,
                461, true);

        Helpresize.setSize(drum001, 418,
                461, true);
        Helpresize.setSize(drum002, 418,
                461, true);
        Helpresize.setSize(drum003, 418,
                461, true);

        Helpresize.setSize(drum004, 418,
                461, true);
        Helpresize.setSize(drum005, 418,
                461, true);
        Helpresize.setSize(drum006, 418,
                461, true);


        Helpresize.setSize(findViewById(R.id.ll), 1080, 150, true);
        Helpresize.setSize(findViewById(R.id.back), 90, 90, true);
    }

    /**
     * view is final so the ad close callback can pass the tapped view on to callintent.
     */
    @Override
    public void onClick(final View view) {

        // Ad gate for kit taps: an interstitial is tried only when adlods is 0 and
        // allelectrodrummainactivity is true; otherwise the stage opens directly.
        if (CNX_Start_Activity.adlods == 0 && CNX_Start_Activity.allelectrodrummainactivity) {

            try {
                // A null interstitial makes isLoaded() throw; the catch then requests a new one
                // and navigates.
                if (CNX_Help.interstitialAd.isLoaded()) {
                    CNX_Help.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            CNX_Help.loadInterstitial(getApplicationContext());
                            CNX_Start_Activity.interstitialloaded = false;

                            callintent(view);
                        }
                    });
                    // interstitialloaded stays true only while the ad is showing.
                    CNX_Start_Activity.interstitialloaded = true;
                    CNX_Help.interstitialAd.show();

                } else {

                    CNX_Help.loadInterstitial(getApplicationContext());
                    callintent(view);

                }
            } catch (NullPointerException e) {

                CNX_Help.loadInterstitial(getApplicationContext());
                callintent(view);

            }

        } else {

            callintent(view);
        }


    }

    /**
     * Each case writes the kit index into the static CNX_StageActivity.SETUP_ID and also as an
     * extra whose key is that index as text. For drum003 the key is "2" and the value is 2. A view
     * with any other id matches no case, and nothing starts.
     */
    public void callintent(final View view) {

        Intent intent;
        switch (view.getId()) {

            case R.id.drum001:
                CNX_StageActivity.SETUP_ID = 0;
                intent = new Intent(this, CNX_StageActivity.class);
                intent.putExtra(String.valueOf(CNX_StageActivity.SETUP_ID), 0);
                // Request code 0 is used for every kit.
                startActivityForResult(intent, 0);
                break;

            case R.id.drum002:
                CNX_StageActivity.SETUP_ID = 1;
                intent = new Intent(this, CNX_StageActivity.class);
                intent.putExtra(String.valueOf(CNX_StageActivity.SETUP_ID), 1);
                startActivityForResult(intent, 0);
                break;

            case R.id.drum003:
                CNX_StageActivity.SETUP_ID = 2;
                intent = new Intent(this, CNX_StageActivity.class);
                intent.putExtra(String.valueOf(CNX_StageActivity.SETUP_ID), 2);
                startActivityForResult(intent, 0);
                break;

            case R.id.drum004:
                CNX_StageActivity.SETUP_ID = 3;
                intent = new Intent(this, CNX_StageActivity.class);
                intent.putExtra(String.valueOf(CNX_StageActivity.SETUP_ID), 3);
                startActivityForResult(intent, 0);
                break;
            case R.id.drum005:
                CNX_StageActivity.SETUP_ID = 4;
                intent = new Intent(this, CNX_StageActivity.class);
                intent.putExtra(String.valueOf(CNX_StageActivity.SETUP_ID), 4);
                startActivityForResult(intent, 0);
                break;
            case R.id.drum006:
                CNX_StageActivity.SETUP_ID = 5;
                intent = new Intent(this, CNX_StageActivity.class);
                intent.putExtra(String.valueOf(CNX_StageActivity.SETUP_ID), 5);
                startActivityForResult(intent, 0);
                break;

        }
    }

    @Override
    public void onBackPressed() {

        // The home screen finished itself when it opened this one, so back starts it again instead
        // of relying on the back stack.
        startActivity(new Intent(CNX_MainActivity.this, CNX_Home_Activity.class));

        finish();
    }

    private void loadBanner(AdSize adSize) {
        // The banner view is built in code and added to the container that was measured, and its
        // size is set before loadAd.
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(CNX_Start_Activity.banner);
        adContainerView.addView(admobadView);
        admobadView.setAdSizes(adSize);

        // The request is a PublisherAdRequest with one device registered to receive test ads.
        PublisherAdRequest request = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        admobadView.loadAd(request);
    }


    /** Returns the banner AdSize. */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Width comes from the container, so this is called from the layout listener once the
        // container has a size.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels to dp: a 1080 px container at density 2.75 gives 392.7, truncated to 392 dp for
        // the adaptive banner width.
        int adWidth = (int) (adWidthPixels / density);
        // The SDK picks an adaptive banner height for that width in the current orientation.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

}
