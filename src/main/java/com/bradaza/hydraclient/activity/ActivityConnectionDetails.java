/*
 * Shows whether the VPN is connected and toggles it with one button, while loading native and
 * interstitial ads around a connection. onCreate takes ad unit ids from the launching intent,
 * prepares the native ad view, creates an SDK instance if the application has none, and reads the
 * VPN state to set the icon and label. A click goes through connect_click, which stops a connected
 * VPN or shows a blocking dialog, logs in anonymously if needed and calls onProtection.
 * onProtection schedules a state check 15 seconds ahead and starts the VPN; the check, the
 * interstitial callbacks and handleError all act on the shared progressDialog and handler. Back
 * navigation reports the final VPN state to the caller as the activity result.
 */
package com.bradaza.hydraclient.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.anchorfree.partner.api.ClientInfo;
import com.anchorfree.partner.api.auth.AuthMethod;
import com.anchorfree.partner.api.response.User;
import com.anchorfree.sdk.SessionConfig;
import com.anchorfree.sdk.UnifiedSDK;
import com.anchorfree.sdk.exceptions.PartnerApiException;
import com.anchorfree.sdk.rules.TrafficRule;
import com.anchorfree.vpnsdk.callbacks.Callback;
import com.anchorfree.vpnsdk.callbacks.CompletableCallback;
import com.anchorfree.vpnsdk.exceptions.NetworkRelatedException;
import com.anchorfree.vpnsdk.exceptions.VpnException;
import com.anchorfree.vpnsdk.exceptions.VpnPermissionDeniedException;
import com.anchorfree.vpnsdk.exceptions.VpnPermissionRevokedException;
import com.anchorfree.vpnsdk.transporthydra.HydraVpnTransportException;
import com.anchorfree.vpnsdk.vpnservice.VPNState;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bradaza.hydraclient.R;
import com.bradaza.hydraclient.StartApplication;
import com.bradaza.hydraclient.services.Protection_NotificationService;
import com.bradaza.hydraclient.utils.Protection_Converter;
import com.bradaza.hydraclient.utils.Protection_Resizer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen for one connect/disconnect button; all VPN work goes through static UnifiedSDK calls
 * whose callbacks update the views.
 */
public class ActivityConnectionDetails extends AppCompatActivity {

    String TAG = "ActivityConnectionDetails";

    ImageView img_connet, img_back_hydra;
    SharedPreferences sharedPreferences;
    /**
     * Static, so this initializer runs once when the class loads; onCreate recomputes it because
     * StartApplication.country_inside may have changed by then. It becomes the virtual location in
     * onProtection's session.
     */
    public static String selectedCountry = Protection_Converter.getCountryCode(StartApplication.country_inside);
    Handler handler;
    UnifiedSDK unifiedSDK;
    ProgressDialog progressDialog;
    /**
     * Set to true just before a user-requested stop and reset to false when that stop completes.
     */
    Boolean isDisConnetion = false;
    /**
     * Delay in milliseconds before onProtection checks whether the start reached CONNECTED.
     */
    int CONNECTION_TIME_OUT = 15000;

    /**
     * Shared by the back button and connect_click, so a tap on either within 1000 ms of the last
     * accepted tap on the other is ignored as well.
     */
    private long mLastClickTime = 0;

    private FrameLayout flNativeAds;
    /**
     * Native ad unit id used by loadNativeAds; onCreate overwrites it from the intent extra
     * "NativeVpnid".
     */
    public static String nativeid_vpn = "11";

    //advance native admob
    private AdLoader adLoader;
    /**
     * Static, so the most recently displayed native ad stays referenced after this activity is
     * destroyed.
     */
    public static UnifiedNativeAd unifiedNativeAd1;
    public UnifiedNativeAdView nativeAdView;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    /**
     * Interstitial ad unit id used by loadInterstitial, taken from the "fullscreen_Vpn" intent
     * extra in onCreate.
     */
    public static String fullscreen_Vpn = "11";
    /**
     * Filled from shared preferences only by getOnlineIds.
     */
    public static String fullscreen_VPN_screen = "11";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onProtection can use selectedCountry, since the static value may date
        // from an earlier launch.
        selectedCountry = Protection_Converter.getCountryCode(StartApplication.country_inside);
        setContentView(R.layout.activity_connection_details);

        nativeid_vpn = getIntent().getStringExtra("NativeVpnid");
        fullscreen_Vpn = getIntent().getStringExtra("fullscreen_Vpn");
        flNativeAds = findViewById(R.id.flNativeAds);
        // Hidden until a native ad finishes loading and is populated.
        flNativeAds.setVisibility(View.GONE);
        // Has to follow setContentView because it looks up the ad views in the inflated layout.
        initNativeAdvanceAds();

        handler = new Handler();
        // Only when the application holds no SDK instance; initProtection then builds one stored
        // on this activity.
        if (StartApplication.unifiedSDK == null) {
            initProtection();
        }

        img_connet = findViewById(R.id.img_connet);
        img_back_hydra = findViewById(R.id.img_back_hydra);

        Protection_Resizer.FS(this);
        Protection_Resizer.getheightandwidth(this);
        Protection_Resizer.setSize(img_connet, 662, 662, true);
        Protection_Resizer.setSize(img_back_hydra, 64, 64, true);
        Protection_Resizer.setSize(findViewById(R.id.relativeTopBar), 1080, 150, true);

        // Sets the initial icon and label from the current VPN state; a failed query is shown the
        // same as a disconnected state.
        UnifiedSDK.getVpnState(new Callback<VPNState>() {
            @Override
            public void success(@NonNull VPNState vpnState) {
                if (vpnState == VPNState.CONNECTED) {
                    img_connet.setImageResource(R.drawable.connected);
                    TextView textView = findViewById(R.id.txtConect);
                    textView.setText("Connected");
                } else {
                    img_connet.setImageResource(R.drawable.connect);
                    TextView textView = findViewById(R.id.txtConect);
                    textView.setText("Disconnected");
                }
            }

            @Override
            public void failure(@NonNull VpnException e) {
                Log.e("VPN_ERRORS", "show_error:==" + e.getMessage());
                img_connet.setImageResource(R.drawable.connect);
                TextView textView = findViewById(R.id.txtConect);
                textView.setText("Disconnected");
            }
        });

        // Back goes through onBackPressed so the result code matches the VPN state.
        img_back_hydra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler. Order matters: debounce, then a
     * connectivity check that returns silently when offline, then a state query that decides
     * between stopping and starting.
     */
    public void connect_click(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        if (!Protection_Resizer.isconnectivity(getApplicationContext())) {
            return;
        }
        UnifiedSDK.getVpnState(new Callback<VPNState>() {
            @Override
            public void success(@NonNull VPNState vpnState) {
                Log.e("VPN_ERRORS", "show_state1: " + vpnState);
                // CONNECTED leads to a stop; PAUSED is left alone; any other state, such as IDLE,
                // starts a connection.
                if (vpnState == VPNState.CONNECTED) {
                    // Current connection status is "Connected". Disconnect.
                    isDisConnetion = true;
                    offProtection();
                } else if (vpnState == VPNState.PAUSED) {
                    // Current connection status "Paused".
                } else {
                    // The dialog cannot be cancelled by the user, so it stays until the login
                    // failure, the delayed state check, an interstitial callback or some
                    // handleError branches dismiss it.
                    progressDialog = new ProgressDialog(ActivityConnectionDetails.this, R.style.MyAlertDialogStyle);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // Any other status: connect, logging in first if needed.
                    if (UnifiedSDK.getInstance().getBackend().isLoggedIn()) {
                        onProtection();
                    } else {
                        logIntoProtection();
                    }
                }
            }

            @Override
            public void failure(@NonNull VpnException e) {
                // The label is reset to Disconnected after handleError, even when handleError has
                // already finished the activity.
                handleError(e);
                img_connet.setImageResource(R.drawable.connect);
                TextView textView = findViewById(R.id.txtConect);
                textView.setText("Disconnected");
            }
        });


    }

    /**
     * Builds client info from the base URL and a carrier id made by joining two StartApplication
     * strings; clearInstances runs first so getInstance creates an instance with this
     * configuration.
     */
    public void initProtection() {
        if (unifiedSDK == null) {
            // The base URL is a literal, so only the joined carrier id decides whether an instance
            // is created.
            if (!TextUtils.isEmpty("https://backend.bradaza.com") && !TextUtils.isEmpty(StartApplication.tempv + StartApplication.tempv2)) {
                ClientInfo clientInfo = ClientInfo.newBuilder().baseUrl("https://backend.bradaza.com").carrierId(StartApplication.tempv + StartApplication.tempv2).build();
                UnifiedSDK.clearInstances();
                unifiedSDK = UnifiedSDK.getInstance(clientInfo);
            }
        }
    }

    /**
     * On failure this closes the loading dialog, and onProtection is not called.
     */
    public void logIntoProtection() {
        // Anonymous login needs no user input; on success the connection proceeds directly into
        // onProtection.
        AuthMethod auth = AuthMethod.anonymous();
        UnifiedSDK.getInstance().getBackend().login(auth, new com.anchorfree.vpnsdk.callbacks.Callback<User>() {
            @Override
            public void success(@NonNull User user) {
                onProtection();
            }

            @Override
            public void failure(@NonNull VpnException e) {
                Log.e("VPN_ERRORS", "show_error:==" + e.getMessage());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The delayed check is scheduled before the VPN start, so it runs 15000 ms later whatever
     * start reports. For example, if the state is still CONNECTING at 15 seconds, the check
     * dismisses the dialog and calls offProtection to abandon the attempt.
     */
    public void onProtection() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UnifiedSDK.getVpnState(new Callback<VPNState>() {
                    @Override
                    public void success(@NonNull VPNState vpnState) {
                        Log.e("VPN_ERRORS", "show_state2: " + vpnState);
                        if (vpnState == VPNState.CONNECTED) {
                            if (vpnState == VPNState.CONNECTED) {
                                // Connected: update the UI and start the notification service.
                                handler.removeCallbacksAndMessages(null);
                                img_connet.setImageResource(R.drawable.connected);

                                TextView textView = findViewById(R.id.txtConect);
                                textView.setText("Connected");

                                Intent intent = new Intent(getApplicationContext(), Protection_NotificationService.class);
                                // Starts the notification service with the current country as the
                                // "country" extra.
                                ContextCompat.startForegroundService(getApplicationContext(), intent.putExtra("country", StartApplication.country_inside));

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Any state other than CONNECTED when the check runs ends the attempt
                            // with a stop.
                            offProtection();
                        }
                    }

                    // A failure to read the state is treated like a start that never connected.
                    @Override
                    public void failure(@NonNull VpnException e) {
                        Log.e("VPN_ERRORS", "show_error:==" + e.getMessage());
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        offProtection();
                    }
                });
            }
        }, CONNECTION_TIME_OUT);

        // Transports are tried in this order: hydra first, then OpenVPN over TCP, then over UDP.
        List<String> transportFallback = new ArrayList<>();
        transportFallback.add("hydra");
        transportFallback.add("openvpn_tcp");
        transportFallback.add("openvpn_udp");
        List<String> domains = new LinkedList<>();
        // These wildcard domains are used in a bypass DNS rule, so lookups for them are not routed
        // through the VPN.
        domains.add("*domain1.com");
        domains.add("*domain2.com");
        // Uses the reason "m_ui", the same reason offProtection passes to stop.
        UnifiedSDK.getInstance().getVPN().start(new SessionConfig.Builder()
                .withReason("m_ui")
                .withTransportFallback(transportFallback)
                .withTransport("hydra")
                .withVirtualLocation(selectedCountry)
                .addDnsRule(TrafficRule.Builder.bypass().fromDomains(domains))
                .build(), new com.anchorfree.vpnsdk.callbacks.CompletableCallback() {
            @Override
            public void complete() {
                // On completion the service starts at once and both ads load; the interstitial's
                // close or failure callback then sets the Connected UI and removes the pending
                // check.
                Intent intent = new Intent(getApplicationContext(), Protection_NotificationService.class);
                ContextCompat.startForegroundService(getApplicationContext(), intent.putExtra("country", StartApplication.country_inside));
                loadInterstitial();
                loadNativeAds();
            }

            @Override
            public void error(@NonNull VpnException e) {
                Log.e(TAG, "mainError: " + e.getMessage());
                // Errors from start go to handleError, which may finish the activity before the
                // delayed check runs.
                handleError(e);
            }
        });
    }

    /**
     * Stops the VPN; on success resets the icon and label, clears isDisConnetion and stops the
     * notification service only if it is running.
     */
    private void offProtection() {
        UnifiedSDK.getInstance().getVPN().stop("m_ui", new CompletableCallback() {
            @Override
            public void complete() {
                img_connet.setImageResource(R.drawable.connect);
                TextView textView = findViewById(R.id.txtConect);
                textView.setText("Disconnected");
                if (isDisConnetion) {
                    isDisConnetion = false;
                }
                // stopService is called only after Protection_Resizer reports the service as
                // running.
                if (Protection_Resizer.isMyServiceRunning(Protection_NotificationService.class, getApplicationContext())) {
                    Intent intent = new Intent(getApplicationContext(), Protection_NotificationService.class);
                    stopService(intent);
                }
            }

            @Override
            public void error(@NonNull VpnException e) {
                handleError(e);
            }
        });
    }

    /**
     * A timed check still pending when the activity goes away is dropped with it.
     */
    @Override
    protected void onDestroy() {
        // handler is created in onCreate before anything can post to it, so the removal here has a
        // handler to act on.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishing waits for the state query, so the activity closes inside the callback with
        // RESULT_OK when connected and RESULT_CANCELED otherwise or when the query fails.
        UnifiedSDK.getVpnState(new com.anchorfree.vpnsdk.callbacks.Callback<VPNState>() {
            @Override
            public void success(VPNState state) {
                if (state == VPNState.CONNECTED) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }
            }

            @Override
            public void failure(@NonNull VpnException e) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * Maps error types to log messages. Only network errors, permission denial and unlisted
     * PartnerApiException contents finish the activity with RESULT_CANCELED; only a network error
     * also stops the VPN. Transport code 191 and TRAFFIC_EXCEED also dismiss the loading dialog.
     */
    public void handleError(Throwable e) {
        Log.e("VPN_ERRORS", "show_error:==" + e.getMessage());
        // Checked before the VpnException branch, so a network-related error always takes this
        // path.
        if (e instanceof NetworkRelatedException) {
            offProtection();
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            showLog("Check internet connection");
        } else if (e instanceof VpnException) {
            if (e instanceof VpnPermissionRevokedException) {
                showLog("User revoked vpn permissions");
            } else if (e instanceof VpnPermissionDeniedException) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                showLog("User canceled to grant vpn permissions");
            } else if (e instanceof HydraVpnTransportException) {
                HydraVpnTransportException vpnTransportErr = (HydraVpnTransportException) e;
                // Code 181 logs a lost server connection; 191 logs exceeded client traffic; any
                // other code logs a generic transport error.
                if (vpnTransportErr.getCode() == 181) {
                    showLog("Connection with vpn server was lost");
                } else if (vpnTransportErr.getCode() == 191) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showLog("Client traffic exceeded");
                } else {
                    showLog("Error in VPN transport");
                }
            } else if (e instanceof PartnerApiException) {
                // The content string selects the case; any value other than the two named ones
                // takes the default branch and closes the screen.
                String reason = ((PartnerApiException) e).getContent();
                switch (reason) {
                    case "NOT_AUTHORIZED":
                        showLog("User unauthorized");
                        break;
                    case "TRAFFIC_EXCEED":
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        showLog("Server unavailable");
                        break;
                    default:
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                        showLog("Other error. Check PartnerApiException constants");
                        break;
                }
            }
        } else showLog("Error in VPN Service");
    }

    /**
     * Messages go only to logcat; nothing is shown to the user.
     */
    protected void showLog(String message) {
        Log.e(TAG, "showMessage:==" + message);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Registers each asset view on nativeAdView so populateNativeAdView can later cast and fill
     * them; it then starts the first native ad load.
     */
    private void initNativeAdvanceAds() {
        nativeAdView = findViewById(R.id.ad_view);
        // The MediaView will display a video asset if one is present in the ad, and the
        // first image asset otherwise.
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        // Register the view used for each individual asset.
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));

        loadNativeAds();
    }

    /**
     * Headline, body and call-to-action are set without checks; icon, rating and advertiser are
     * checked for null first. setNativeAd must come last, after all asset views are filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        // The callback only defers to the default end-of-video behaviour.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE keeps the icon's space in the layout, so missing assets do
        // not shift the other views.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Called on creation and again after each VPN start completes, so a new ad can replace the one
     * shown. Video starts unmuted.
     */
    private void loadNativeAds() {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        AdLoader.Builder builder = new AdLoader.Builder(this, nativeid_vpn);
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The ad is shown only once adLoader no longer reports loading; an ad that
                        // arrives while loading continues is not displayed.
                        if (adLoader.isLoading()) {
                        } else {
                            flNativeAds.setVisibility(View.VISIBLE);
                            unifiedNativeAd1 = unifiedNativeAd;
                            populateNativeAdView(unifiedNativeAd, nativeAdView);
                        }
                    }
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                + " load another.");
                    }
                }).withNativeAdOptions(adOptions).build();

        // The request comes from ConsentSDK so it reflects the user's consent choice.
        adLoader.loadAd(ConsentSDK.getAdRequest(ActivityConnectionDetails.this));
    }

    SharedPreferences.Editor myEdit;


    /**
     * Reads "lib_full_id" from the private "bdcPref" preferences, falling back to "11", and keeps
     * an editor in myEdit.
     */
    private void getOnlineIds() {
        sharedPreferences =
                getSharedPreferences("bdcPref",
                        MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        fullscreen_VPN_screen = sharedPreferences.getString("lib_full_id", "11");
    }

    InterstitialAd interstitialAd;

    /**
     * Loads the interstitial and shows it as soon as it loads. Closing it and failing to load both
     * end the connection flow the same way: dismiss the dialog, drop the pending state check, show
     * Connected and start the notification service, here without the country extra.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(ActivityConnectionDetails.this);
        interstitialAd.setAdUnitId(fullscreen_Vpn);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Removing the pending check means the 15 second timeout cannot stop a VPN once
                // the ad is closed; an ad still open after 15 seconds lets the check run first.
                handler.removeCallbacksAndMessages(null);
                img_connet.setImageResource(R.drawable.connected);
                TextView textView = findViewById(R.id.txtConect);
                textView.setText("Connected");
                Intent intent = new Intent(getApplicationContext(), Protection_NotificationService.class);
                ContextCompat.startForegroundService(getApplicationContext(), intent);
            }

            @Override
            public void onAdLoaded() {
                // Shown immediately on load, on top of the loading dialog.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The failure path completes the flow too, so a connection does not depend on an
                // ad being available.
                handler.removeCallbacksAndMessages(null);
                img_connet.setImageResource(R.drawable.connected);
                TextView textView = findViewById(R.id.txtConect);
                textView.setText("Connected");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent(getApplicationContext(), Protection_NotificationService.class);
                ContextCompat.startForegroundService(getApplicationContext(), intent);
            }

        });

        interstitialAd.loadAd(ConsentSDK.getAdRequest(ActivityConnectionDetails.this));
    }
}
