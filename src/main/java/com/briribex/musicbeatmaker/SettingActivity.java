/*
 * Settings screen that wires four image buttons to rating the app in a store app, sharing a store
 * link, opening the privacy policy screen and opening a VPN feature, and that shows one native ad.
 * onCreate finds the views, starts the native ad request, attaches click handlers, gives all four
 * buttons the same CNX_Help.setSize call and then sets up the VPN button. The VPN button's
 * visibility and click flow are driven by static fields of CNX_Start_Activity and by the shared
 * interstitial in CNX_Help; a click may first show that interstitial and hold back navigation
 * until it closes. Navigation then opens ActivityConnectionDetails, or opens Main behind a daily
 * data quota check, or shows a toast. The native ad container stays hidden until loadNativeAds
 * delivers an ad, which populateNativeAdView binds to the views registered in
 * initNativeAdvanceAds.
 */
package com.briribex.musicbeatmaker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.ralmerio.potato_lib.Activities.Main;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bradaza.hydraclient.activity.ActivityConnectionDetails;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.utils.PropertiesService;
import de.blinkt.openvpn.utils.TotalTraffic;
import de.blinkt.openvpn.utils.UStats;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {

    /**
     * Clickable image views looked up in onCreate; each gets its own click listener there, so the
     * layout ids rateapp, shareapp, policy and back must exist.
     */
    ImageView back, rateapp, privacypolicy, shareapp;

    /**
     * Kept as a field because the loaded callback queries adLoader.isLoading() on this same
     * loader.
     */
    private AdLoader adLoader;
    private FrameLayout flNativeAds;
    private List<UnifiedNativeAd> mNativeAds=new ArrayList<>();
    /**
     * Ad view whose asset views are registered once in initNativeAdvanceAds and filled in by
     * populateNativeAdView.
     */
    private UnifiedNativeAdView nativeAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        rateapp=findViewById(R.id.rateapp);
        shareapp=findViewById(R.id.shareapp);
        privacypolicy=findViewById(R.id.policy);
        back=findViewById(R.id.back);


        // Starts the ad request early; the result arrives through callbacks, and until then the ad
        // container stays GONE.
        initNativeAdvanceAds();

        rateapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market scheme targets a store app for this package; when no app handles it,
                // startActivity throws ActivityNotFoundException and the catch shows a toast
                // instead of crashing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(SettingActivity.this, "couldn't launch the market",Toast.LENGTH_LONG).show();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or launching the chooser is only printed, so a
                // failed share leaves the screen unchanged.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Drum Pad");
                    String sAux = "Hey please check this application\n\n ";
                    // The message becomes the greeting, a blank line, the web store link for this
                    // package and two newlines; the chooser lets the user pick the receiving app.
                    sAux = sAux + "https://play.google.com/store/apps/details?id="+getPackageName()
                            + "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyPolicy=new Intent(SettingActivity.this, CNX_PrivacyPolicyActivity.class);
                startActivity(privacyPolicy);
            }
        });


        // All four buttons get identical setSize arguments, including the vpn view that setVpnBtn
        // may hide afterwards; keep them in step when changing one.
        CNX_Help.setSize(shareapp,978, 166,true);
        CNX_Help.setSize(rateapp,978, 166,true);
        CNX_Help.setSize(privacypolicy,978, 166,true);
        CNX_Help.setSize(findViewById(R.id.vpn),978, 166,true);

        setVpnBtn();


    }

    /**
     * Shows the vpn view only when CNX_Start_Activity.hasMatch and showvpnbutton are both true,
     * otherwise sets it GONE, and attaches the click listener in every case.
     */
    private void setVpnBtn() {

        if (CNX_Start_Activity.hasMatch) {
            if(CNX_Start_Activity.showvpnbutton){
                findViewById(R.id.vpn).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.vpn).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.vpn).setVisibility(View.GONE);
        }

        findViewById(R.id.vpn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an active connection nothing below runs; only the Toasty warning at the
                // end is shown.
                if(isconnectivity(getApplicationContext())) {
                    // The interstitial is tried only when adlods is 0 and settingactivity is true;
                    // any other combination goes to the final else, which navigates at once with
                    // no ad.
                    if (CNX_Start_Activity.adlods == 0 && CNX_Start_Activity.settingactivity) {
                        try {
                            // A loaded ad is shown and navigation waits for onAdClosed; an ad that
                            // is not loaded is reloaded for a later click and navigation happens
                            // immediately.
                            if (CNX_Help.interstitialAd.isLoaded()) {
                                // setAdListener replaces any listener the shared
                                // CNX_Help.interstitialAd had, so closing the ad runs this
                                // screen's navigation and not another screen's.
                                CNX_Help.interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        // Starts loading the next interstitial as soon as this one
                                        // closes and clears the flag that was set to true just
                                        // before show().
                                        CNX_Help.loadInterstitial(getApplicationContext());

                                        CNX_Start_Activity.interstitialloaded = false;

                                        // With hydraactive set, the quota check is skipped and
                                        // ActivityConnectionDetails opens with native_lib and
                                        // lib_full_id passed as the extras NativeVpnid and
                                        // fullscreen_Vpn.
                                        if (CNX_Start_Activity.hydraactive) {
                                            Intent vpnIntent = new Intent(SettingActivity.this, ActivityConnectionDetails.class);
                                            vpnIntent.putExtra("NativeVpnid", CNX_Start_Activity.native_lib);
                                            vpnIntent.putExtra("fullscreen_Vpn", CNX_Start_Activity.lib_full_id);
                                            startActivity(vpnIntent);
                                        } else {
                                            // Connectivity is checked again here because this
                                            // listener runs only after the ad closes, which can be
                                            // long after the first check.
                                            if (isNetworkAvailable()) {

                                                // Today's usage is read through PropertiesService
                                                // keyed by UStats.getHumanDate(); an empty value
                                                // skips the limit and opens Main.
                                                String s = PropertiesService.getDailyQuota(SettingActivity.this, UStats.getHumanDate());
                                                if (!s.isEmpty()) {
                                                    // s must be a plain number, or Double.parseDouble
                                                    // throws. The limit applies from one MB on (a
                                                    // readable form in MB, GB or TB); a smaller usage
                                                    // opens Main unchecked.
                                                    String v = OpenVPNService.bytesToHumanRead(Double.parseDouble(s));
                                                    if (v.contains("MB") || v.contains("GB") || v.contains("TB")) {
                                                        // The byte count in MB, e.g. "1.50 GB" gives 1536,
                                                        // which is compared with limitInMB.
                                                        double totalMB = Double.parseDouble(s) / (1024 * 1024);
                                                        Log.i("TAG1234", "updateByteCount: " + totalMB);
                                                        // Strictly below the limit opens Main; equal or
                                                        // above shows a toast. For example, with limitInMB
                                                        // 500, 499.9 passes and 500 or 600 is blocked.
                                                        if (totalMB < TotalTraffic.limitInMB) {
                                                            startActivity(new Intent(SettingActivity.this, Main.class));
                                                        } else {
                                                            Toast.makeText(SettingActivity.this, "Daily data limit exceeded", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }  else {
                                                        startActivity(new Intent(SettingActivity.this, Main.class));
                                                    }

                                                } else {
                                                    startActivity(new Intent(SettingActivity.this, Main.class));
                                                }

                                            } else {
                                                Toast.makeText(SettingActivity.this, "Feature Require internet", Toast.LENGTH_SHORT).show();
                                            }
                                        }


                                    }
                                });


                                // Set true just before show() and back to false in onAdClosed, so
                                // the flag is true while this ad is on screen.
                                CNX_Start_Activity.interstitialloaded = true;
                                CNX_Help.interstitialAd.show();
                            } else {

                                // No ad ready: clear the flag, request one for a later click, and
                                // navigate right away by the same rules as onAdClosed.
                                CNX_Start_Activity.interstitialloaded = false;

                                CNX_Help.loadInterstitial(getApplicationContext());


                                if (CNX_Start_Activity.hydraactive) {
                                    Intent vpnIntent = new Intent(SettingActivity.this, ActivityConnectionDetails.class);
                                    vpnIntent.putExtra("NativeVpnid", CNX_Start_Activity.native_lib);
                                    vpnIntent.putExtra("fullscreen_Vpn", CNX_Start_Activity.lib_full_id);
                                    startActivity(vpnIntent);
                                } else {
                                    if (isNetworkAvailable()) {
                                        String s = PropertiesService.getDailyQuota(SettingActivity.this, UStats.getHumanDate());
                                        if (!s.isEmpty()) {
                                            String v = OpenVPNService.bytesToHumanRead(Double.parseDouble(s));
                                            if (v.contains("MB") || v.contains("GB") || v.contains("TB")) {
                                                double totalMB = Double.parseDouble(s) / (1024 * 1024);
                                                Log.i("TAG1234", "updateByteCount: " + totalMB);
                                                if (totalMB < TotalTraffic.limitInMB) {
                                                    startActivity(new Intent(SettingActivity.this, Main.class));
                                                } else {
                                                    Toast.makeText(SettingActivity.this, "Daily data limit exceeded", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                startActivity(new Intent(SettingActivity.this, Main.class));
                                            }

                                        } else {
                                            startActivity(new Intent(SettingActivity.this, Main.class));
                                        }
                                    } else {
                                        Toast.makeText(SettingActivity.this, "Feature Require internet", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (NullPointerException e) {
                            // A NullPointerException from the try block, for example when
                            // CNX_Help.interstitialAd is null, falls back to the same navigation
                            // as the not-loaded branch; code inside onAdClosed runs later and is
                            // outside this catch.
                            CNX_Start_Activity.interstitialloaded = false;

                            CNX_Help.loadInterstitial(getApplicationContext());


                            if (CNX_Start_Activity.hydraactive) {
                                Intent vpnIntent = new Intent(SettingActivity.this, ActivityConnectionDetails.class);
                                vpnIntent.putExtra("NativeVpnid", CNX_Start_Activity.native_lib);
                                vpnIntent.putExtra("fullscreen_Vpn", CNX_Start_Activity.lib_full_id);
                                startActivity(vpnIntent);
                            } else {
                                if (isNetworkAvailable()) {
                                    String s = PropertiesService.getDailyQuota(SettingActivity.this, UStats.getHumanDate());
                                    if (!s.isEmpty()) {
                                        String v = OpenVPNService.bytesToHumanRead(Double.parseDouble(s));
                                        if (v.contains("MB") || v.contains("GB") || v.contains("TB")) {
                                            double totalMB = Double.parseDouble(s) / (1024 * 1024);
                                            Log.i("TAG1234", "updateByteCount: " + totalMB);
                                            if (totalMB < TotalTraffic.limitInMB) {
                                                startActivity(new Intent(SettingActivity.this, Main.class));
                                            } else {
                                                Toast.makeText(SettingActivity.this, "Daily data limit exceeded", Toast.LENGTH_SHORT).show();
                                            }
                                        }  else {
                                            startActivity(new Intent(SettingActivity.this, Main.class));
                                        }

                                    } else {
                                        startActivity(new Intent(SettingActivity.this, Main.class));
                                    }
                                } else {
                                    Toast.makeText(SettingActivity.this, "Feature Require internet", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // No interstitial for this click: choose the destination immediately, by
                        // the same hydraactive and quota rules as the other three branches.
                        if (CNX_Start_Activity.hydraactive) {
                            Intent vpnIntent = new Intent(SettingActivity.this, ActivityConnectionDetails.class);
                            vpnIntent.putExtra("NativeVpnid", CNX_Start_Activity.native_lib);
                            vpnIntent.putExtra("fullscreen_Vpn", CNX_Start_Activity.lib_full_id);
                            startActivity(vpnIntent);
                        } else {
                            if (isNetworkAvailable()) {
                                // This quota check also appears in onAdClosed, the not-loaded
                                // branch and the catch; a change to the limit rule has to be made
                                // in all four.
                                String s = PropertiesService.getDailyQuota(SettingActivity.this, UStats.getHumanDate());
                                if (!s.isEmpty()) {
                                    String v = OpenVPNService.bytesToHumanRead(Double.parseDouble(s));
                                    if (v.contains("MB") || v.contains("GB") || v.contains("TB")) {
                                        double totalMB = Double.parseDouble(s) / (1024 * 1024);
                                        Log.i("TAG1234", "updateByteCount: " + totalMB);
                                        if (totalMB < TotalTraffic.limitInMB) {
                                            startActivity(new Intent(SettingActivity.this, Main.class));
                                        } else {
                                            Toast.makeText(SettingActivity.this, "Daily data limit exceeded", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        startActivity(new Intent(SettingActivity.this, Main.class));
                                    }

                                } else {
                                    startActivity(new Intent(SettingActivity.this, Main.class));
                                }
                            } else {
                                Toast.makeText(SettingActivity.this, "Feature Require internet", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                else {
                    // Reached only when isconnectivity reports no connected network.
                    Toasty.warning(getApplicationContext(),"Check Your Internet Connection").show();
                }
            }
        });
    }

    /**
     * Same test as isconnectivity but with this activity's context; it is the one consulted just
     * before the quota read, so a connection lost while the ad was showing ends in the Feature
     * Require internet toast.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Static so it works with any Context; getActiveNetworkInfo returns null when there is no
     * active network, which counts as offline here, as does a network that is present but not
     * connected.
     */
    public static boolean isconnectivity(Context context){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Finishes directly, so both the back arrow and the system back key close this screen without
     * extra handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Hides the container and registers each asset view with the UnifiedNativeAdView before any ad
     * is requested, because populateNativeAdView reads them back through the view's getters.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.flNativeAds);

        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));

        loadNativeAds();
    }

    /**
     * Fills the registered headline, body and call to action views, shows or hides the icon, then
     * attaches the ad; the casts assume the layout uses TextView, Button and ImageView for those
     * ids.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        VideoController vc = nativeAd.getVideoController();
        // The callback only runs the default onVideoEnd, so the end of a video changes nothing on
        // this screen.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift for ads
        // without an icon.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one unified native ad with video not muted at start, from the ad unit
     * CNX_Start_Activity.nativeid, using the request built by ConsentSDK.getAdRequest.
     */
    private void loadNativeAds() {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        AdLoader.Builder builder = new AdLoader.Builder(SettingActivity.this, CNX_Start_Activity.nativeid);
        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // The ad is displayed only when the loader has no load in progress; otherwise this ad
            // is not shown and the container stays hidden.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Once the ad loader has finished loading, show the ad in the native ad view.
                if (!adLoader.isLoading()) {
                    flNativeAds.setVisibility(View.VISIBLE);
                    populateNativeAdView(unifiedNativeAd, nativeAdView);
                }
            }
        }).withAdListener(new AdListener() {
            // A failed load is only logged under the CANDLUM_MainActivity tag, and the container
            // stays GONE.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = "The previous native ad failed to load. Attempting to"
                        + " load another.";

                Log.e("CANDLUM_" + "MainActivity", message);
            }
        }).withNativeAdOptions(adOptions).build();

        // The request starts here, after both callbacks are attached; either the loaded or the
        // failed callback follows.
        adLoader.loadAd(ConsentSDK.getAdRequest(SettingActivity.this));
    }
}
