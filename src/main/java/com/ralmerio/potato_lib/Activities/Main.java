/*
 * Runs a VPN connection screen with a native ad. On create it either re-requests credentials
 * through DataManager or fetches the server list on a background thread, with non-cancelable
 * progress dialogs shown meanwhile. A connect tap checks the daily data quota, picks a random
 * server file off the UI thread, and calls prepareVpn, which asks for VPN permission if needed;
 * startVpn then reads that file into a config string, hands it to OpenVpnApi and deletes the file.
 * The shared vpnStart flag decides whether prepareVpn connects or disconnects, and it is kept in
 * step by setStatus, the broadcast receivers registered in onResume and removed in onPause,
 * startVpn and stopVpn.
 */
package com.ralmerio.potato_lib.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.ralmerio.potato_lib.Adapters.SelectCountryAdapter;
import com.ralmerio.potato_lib.R;
import com.ralmerio.potato_lib.Utils.DataManager;
import com.ralmerio.potato_lib.Utils.Utils;
import com.ralmerio.potato_lib.Utils.VpnManger;
import com.ralmerio.potato_lib.databinding.MainBinding;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.utils.LimitService;
import de.blinkt.openvpn.utils.PropertiesService;
import de.blinkt.openvpn.utils.TotalTraffic;
import de.blinkt.openvpn.utils.UStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the adapter's server-click callback; onCreate registers this instance through the
 * adapter's static setter, so a tapped row in the list calls onServerClick here.
 */
public class Main extends AppCompatActivity implements SelectCountryAdapter.OnServerClick {

    private static final String TAG = "potato_lib_Main";
    /**
     * Request code for the VPN consent screen, matched in onActivityResult to resume the connect
     * flow.
     */
    private static final int VPN_REQUEST = 10;
    private MainBinding binding;
    /**
     * True means the next prepareVpn call disconnects instead of connecting; it is set
     * optimistically in startVpn and corrected by setStatus and the start/stop receivers.
     */
    private boolean vpnStart = false;
    /**
     * Path of the config file relative to the parent folder, either "country/fileName" from a list
     * tap or the result of chooseRandomFile.
     */
    private String selectedConf;
    /**
     * Holds a country name after a tap or from VpnManger, but startVpn overwrites it with the full
     * config path so its finally block can delete that file.
     */
    private String selectedCountry;
    /**
     * connectionDialog covers credential waits and connection attempts; allFolderDialog covers the
     * server list fetch. Neither can be dismissed by the user, so every path that ends the work
     * must dismiss them.
     */
    private ProgressDialog connectionDialog, allFolderDialog;
    /**
     * Screen size in pixels, read once in onCreate and used by setSize and setSameSize to scale
     * from a 1080x1920 reference layout.
     */
    private int height;
    private int width;
    private AdLoader adLoader;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Static, so the most recently loaded ad is shared across instances of this activity and stays
     * referenced after this one is destroyed.
     */
    public static UnifiedNativeAd unifiedNativeAd1;
    public UnifiedNativeAdView nativeAdView;
    private FrameLayout flNativeAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        height = getResources().getDisplayMetrics().heightPixels;
        width = getResources().getDisplayMetrics().widthPixels;
        // The dialogs must exist before the credential branch below, which shows connectionDialog
        // at once.
        initProgressDialog();
        // After a failed credential load, shows "Please wait" and asks DataManager again; the
        // server list is then fetched by the credential-update callback below instead of directly.
        if (DataManager.isLoadingCredentialDataFail()) {
            connectionDialog.setMessage("Please wait");
            if (!isFinishing()) {
                connectionDialog.show();
            }
            DataManager.getData(Main.this, false);
        } else {
            getAllServerJson();
        }
        // The ad container stays hidden until an ad actually arrives in loadNativeAds.
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        initNativeAdvanceAds();
        // A credential error only clears the wait dialog; nothing here retries the request.
        DataManager.setOnCredentialError(message -> {
            if (!isFinishing() && connectionDialog.isShowing()) {
                connectionDialog.dismiss();
            }
        });
        DataManager.setOnCredentialDataUpdate(() -> {
            // Restores the message that was replaced with "Please wait" so later connection
            // attempts show the right text.
            connectionDialog.setMessage("Connecting");
            if (!isFinishing() && connectionDialog.isShowing()) {
                connectionDialog.dismiss();
            }
            getAllServerJson();
        });
        DataManager.setOnlineDataGetError(message -> {
            // Posts to the UI thread before touching the dialogs, and clears both because either
            // fetch may have been in progress.
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    if (connectionDialog.isShowing()) {
                        connectionDialog.dismiss();
                    }
                    if (allFolderDialog.isShowing()) {
                        allFolderDialog.dismiss();
                    }
                }
            });
        });
        SelectCountryAdapter.setOnServerClick(this);
        // Restores the flag from VpnManger so that, after the activity is recreated, a tap on
        // connect disconnects an already running tunnel rather than starting a second one.
        if (VpnManger.isVpnStart()) {
            vpnStart = true;
            selectedCountry = VpnManger.getCountry();
        } else {
            vpnStart = false;
        }
        setLayout();
    }

    private void initProgressDialog() {
        allFolderDialog = new ProgressDialog(this);
        allFolderDialog.setMessage("Getting Servers");
        allFolderDialog.setCanceledOnTouchOutside(false);
        allFolderDialog.setCancelable(false);
        connectionDialog = new ProgressDialog(this);
        connectionDialog.setMessage("Connecting");
        connectionDialog.setCanceledOnTouchOutside(false);
        connectionDialog.setCancelable(false);
    }

    /**
     * Without a network it only toasts and clears a pending connection dialog; otherwise it shows
     * allFolderDialog and runs DataManager.getAllServers on a fresh single-thread executor,
     * dismissing the dialog on the UI thread when the call returns. allDataReceiver also dismisses
     * it on a "data_down" broadcast.
     */
    private void getAllServerJson() {
        if (!DataManager.checkNetwork(this)) {
            Toast.makeText(this, "Required Internet", Toast.LENGTH_SHORT).show();
            if (!isFinishing() && connectionDialog.isShowing()) {
                connectionDialog.dismiss();
            }
            return;
        }
        if (!isFinishing()) {
            allFolderDialog.show();
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            DataManager.getAllServers(Main.this);
            runOnUiThread(() -> {
                // Checks isFinishing because the fetch can outlive the activity, and dismissing a
                // dialog of a finishing activity is not wanted.
                if (!isFinishing() && allFolderDialog.isShowing()) {
                    allFolderDialog.dismiss();
                }
            });
        });
        // The thread ends once the fetch is done.
        executor.shutdown();
    }


    /**
     * Prepare for vpn connect with required permission
     */
    private void prepareVpn() {
        // Connecting is refused while credentials are missing, since startVpn passes DataManager's
        // username and password to the tunnel.
        if (DataManager.isLoadingCredentialDataFail()) {
            Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
            Log.i(TAG, "prepareVpn: Make sure to implement firebase");
            if (!isFinishing() && connectionDialog.isShowing()) {
                connectionDialog.dismiss();
            }
            return;
        }
        if (!vpnStart) {
            if (DataManager.checkNetwork(this)) {
                // Returns null when the app already holds VPN permission; otherwise the returned
                // consent screen is launched and onActivityResult calls prepareVpn again, which
                // then gets null and reaches startVpn.
                Intent intent = VpnService.prepare(this);
                if (intent != null) {
                    startActivityForResult(intent, VPN_REQUEST);
                } else {
                    startVpn();
                }
            } else {
                Toast.makeText(this, "you have no internet connection !!", Toast.LENGTH_LONG).show();
                if (!isFinishing() && connectionDialog.isShowing()) {
                    connectionDialog.dismiss();
                }
            }
        } else if (stopVpn()) {
            Toast.makeText(this, "Disconnect Successfully", Toast.LENGTH_LONG).show();
        }
    }

    private void startVpn() {
        try {
            // Copies the config path into selectedCountry so the finally block deletes exactly the
            // file read here, whether or not the start succeeded.
            selectedCountry = selectedConf;
            // The file is looked up under the parent folder, so a selectedConf of "US/a.ovpn"
            // reads <parent>/US/a.ovpn.
            FileInputStream is = new FileInputStream(new File(Utils.getParentFolder(Main.this).getAbsolutePath(), selectedCountry));
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            String config = "";
            // Rebuilds the file with a "\n" after every line, including the last; an empty file
            // yields an empty config.
            while ((line = bufferedReader.readLine()) != null) {
                config = config + line + "\n";
            }
            bufferedReader.readLine();
            bufferedReader.close();
            OpenVpnApi.startVpn(this, config, "Protected", DataManager.getUSERNAME(), DataManager.getPASSWORD());
            // Marks the tunnel as started before any "CONNECTED" broadcast; setStatus later resets
            // the flag if the connection drops or fails.
            vpnStart = true;
            startService(new Intent(this, LimitService.class));
        } catch (IOException | RemoteException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to start", Toast.LENGTH_SHORT).show();
            if (!isFinishing() && connectionDialog.isShowing()) {
                connectionDialog.dismiss();
            }
        } finally {
            // Each config file serves one attempt only, since it is removed here even after a
            // successful start.
            File downloadedFile = new File(Utils.getParentFolder(this), selectedCountry);
            if (downloadedFile.exists()) {
                downloadedFile.delete();
            }
        }
    }

    /**
     * Stop vpn
     *
     * @return boolean: true if the VPN was stopped
     */
    public boolean stopVpn() {
        // Any exception from OpenVPNThread.stop returns false and leaves vpnStart unchanged, so
        // prepareVpn shows no toast.
        try {
            OpenVPNThread.stop();
            vpnStart = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Status change with corresponding vpn connection status
     *
     * @param connectionState current connection state of the VPN service
     */
    public void setStatus(String connectionState) {
        // Maps the service state string to the label, icon, dialog and flag; a null or
        // unrecognised state changes nothing.
        if (connectionState != null)
            switch (connectionState) {
                case "DISCONNECTED":
                    vpnStart = false;
                    // Resets the service's stored status after a drop, so later reads of getStatus
                    // do not keep reporting the old state.
                    OpenVPNService.setDefaultStatus();
                    binding.txtConect.setText("Not Connected");
                    binding.imgConnet.setImageResource(R.drawable.connect);
                    if (!isFinishing() && connectionDialog.isShowing()) {
                        connectionDialog.dismiss();
                    }
                    break;
                case "CONNECTED":
                    vpnStart = true;
                    binding.txtConect.setText("Connected");
                    binding.imgConnet.setImageResource(R.drawable.connected);
                    if (!isFinishing() && connectionDialog.isShowing()) {
                        connectionDialog.dismiss();
                    }
                    break;
                // The intermediate states below keep the connection dialog up until "CONNECTED" or
                // a failure state dismisses it.
                case "WAIT":
                    binding.txtConect.setText("waiting for server connection!!");
                    if (!isFinishing() && !connectionDialog.isShowing()) {
                        connectionDialog.show();
                    }
                    break;
                case "AUTH":
                    binding.txtConect.setText("server authenticating!!");
                    if (!isFinishing() && !connectionDialog.isShowing()) {
                        connectionDialog.show();
                    }
                    break;
                case "RECONNECTING":
                    binding.txtConect.setText("Reconnecting...");
                    if (!isFinishing() && !connectionDialog.isShowing()) {
                        connectionDialog.show();
                    }
                    break;
                case "NONETWORK":
                    vpnStart = false;
                    OpenVPNService.setDefaultStatus();
                    binding.txtConect.setText("No network connection");
                    if (!isFinishing() && connectionDialog.isShowing()) {
                        connectionDialog.dismiss();
                    }
                    break;
                // The idle state string that onResume and onServerClick compare against.
                case "Not Connected":
                    vpnStart = false;
                    OpenVPNService.setDefaultStatus();
                    if (!isFinishing() && connectionDialog.isShowing()) {
                        connectionDialog.dismiss();
                    }
                    break;
            }

    }

    /**
     * Applies the current status to the screen and returns it; callers invoke it twice in a row,
     * so setStatus runs twice.
     */
    public String isServiceRunning() {
        setStatus(OpenVPNService.getStatus());
        return OpenVPNService.getStatus();
    }

    /**
     * Receive broadcast message
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state and the traffic values are handled in separate try blocks so a failure in
            // one does not skip the other.
            try {
                setStatus(intent.getStringExtra("state"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String duration = intent.getStringExtra("duration");
                String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");

                // Missing extras become defaults, for example a zero-length duration, so
                // updateConnectionStatus never receives null.
                if (duration == null) duration = "00:00:00";
                if (lastPacketReceive == null) lastPacketReceive = "0";
                if (byteIn == null) byteIn = " ";
                if (byteOut == null) byteOut = " ";
                updateConnectionStatus(duration, lastPacketReceive, byteIn, byteOut);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public void updateConnectionStatus(String duration, String lastPacketReceive, String byteIn, String byteOut) {

    }

    /**
     * Registered with the context rather than LocalBroadcastManager, so it hears "vpn_start"
     * broadcasts sent through Context.sendBroadcast.
     */
    private final BroadcastReceiver vpnStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            vpnStart = true;
            selectedCountry = VpnManger.getCountry();
        }
    };
    private final BroadcastReceiver vpnStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            vpnStart = false;
        }
    };
    /**
     * Closes the server-list dialog when the download finishes, in addition to the executor
     * callback in getAllServerJson.
     */
    private final BroadcastReceiver allDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (allFolderDialog.isShowing()) {
                allFolderDialog.dismiss();
            }
        }
    };

    @Override
    protected void onResume() {
        // Registered before the status is read so no state broadcast sent after that read is
        // missed while the activity is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("connectionState"));
        binding.txtConect.setText(isServiceRunning());
        // While a tunnel is up, the country comes from VpnManger rather than from whatever this
        // instance last stored.
        if (!isServiceRunning().equals("Not Connected")) {
            selectedCountry = VpnManger.getCountry();
        }
        super.onResume();
        // The stored quota is a byte count as a string; an empty string means nothing is recorded
        // for today. A formatted value in MB, GB or TB is compared in MB, for example "512.50 MB"
        // gives 512.5, so usage under one MB skips the check. Reaching the limit leaves the screen.
        String dq = PropertiesService.getDailyQuota(this, UStats.getHumanDate());
        if (!dq.isEmpty()) {
            String humanDQuota = OpenVPNService.bytesToHumanRead(Double.parseDouble(dq));
            if (humanDQuota.contains("MB") || humanDQuota.contains("GB") || humanDQuota.contains("TB")) {
                double dailyQuota = Double.parseDouble(dq) / (1024 * 1024);
                Log.i("TAG1234", "updateByteCount: " + dailyQuota);
                if (dailyQuota >= TotalTraffic.limitInMB) {
                    onBackPressed();
                }
            }
        }
        // These registrations must stay paired with the unregister calls in onPause; unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(vpnStartReceiver, new IntentFilter("vpn_start"));
        registerReceiver(vpnStopReceiver, new IntentFilter("vpn_stop"));
        registerReceiver(allDataReceiver, new IntentFilter("data_down"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
        unregisterReceiver(vpnStartReceiver);
        unregisterReceiver(vpnStopReceiver);
        unregisterReceiver(allDataReceiver);
    }


    /**
     * @param requestCode Request code of the finished activity
     * @param resultCode  Result code
     * @param data        intent
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused or cancelled consent screen does not retry; only an approved VPN request
        // re-enters prepareVpn.
        if (requestCode == VPN_REQUEST && resultCode == RESULT_OK) {
            prepareVpn();
        }
    }

    @Override
    public void onServerClick(String country, String fileName) {
        // For example country "DE" and file "x.ovpn" give selectedConf "DE/x.ovpn".
        selectedConf = country + "/" + fileName;
        selectedCountry = country;
        // When the status is not "Not Connected" and vpnStart is true, the first call stops the
        // current tunnel and clears vpnStart, so the unconditional call below connects to the
        // newly chosen file.
        if (!isServiceRunning().equals("Not Connected")) {
            prepareVpn();
        }
        prepareVpn();
    }

    private void setLayout() {
        // Sizes come from a 1080x1920 design; on a 720x1280 screen the 1080x150 top bar becomes
        // 720x100 pixels.
        setSize(binding.relativeTopBar, 1080, 150);
        setSize(binding.imgBackHydra, 64, 64);
        setSize(binding.imgConnet, 662, 662);
        // The top bar opens ServerList, which is where the user reaches a server list to tap.
        binding.relativeTopBar.setOnClickListener(view -> startActivity(new Intent(this, ServerList.class)));
        binding.imgBackHydra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Multiplies before dividing so integer division keeps precision; 662 wide on a 720-pixel
     * screen gives 720*662/1080 = 441.
     */
    private void setSize(View view, int width, int height) {
        view.getLayoutParams().width = this.width * width / 1080;
        view.getLayoutParams().height = this.height * height / 1920;
    }

    /**
     * Scales both sides by the width ratio, so the view stays square regardless of the screen
     * height.
     */
    private void setSameSize(View view, int size) {
        view.getLayoutParams().width = this.width * size / 1080;
        view.getLayoutParams().height = this.width * size / 1080;
    }

    /**
     * Each slot must be bound before an ad loads, because populateNativeAdView reads them back
     * through the view's getters and casts them.
     */
    private void initNativeAdvanceAds() {
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        loadNativeAds();
    }

    /**
     * Fills the bound slots from the ad; the icon, rating and advertiser views become INVISIBLE
     * when absent so they still keep their layout space.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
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
        // Registered last, after every slot holds the ad's content.
        adView.setNativeAd(nativeAd);
    }

    private void loadNativeAds() {
        // Video in native ads starts with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        // The ad unit id is read from the "bdcPref" preferences under "native_lib", with "11" when
        // nothing is stored.
        String nativeAdUnitId = getSharedPreferences("bdcPref", MODE_PRIVATE)
                .getString("native_lib", "11");
        AdLoader.Builder builder = new AdLoader.Builder(this, nativeAdUnitId);
        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Shows the ad only once the loader reports no requests still pending; the
                // container then becomes visible for the first time.
                if (!adLoader.isLoading()) {
                    flNativeAds.setVisibility(View.VISIBLE);
                    unifiedNativeAd1 = unifiedNativeAd;
                    populateNativeAdView(unifiedNativeAd, nativeAdView);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
            }
        }).withNativeAdOptions(adOptions).build();
        adLoader.loadAd(ConsentSDK.getAdRequest(Main.this));
    }

    public void connect_click(View view) {
        // With no tunnel running, it checks the daily quota, where reaching the limit shows a
        // toast rather than leaving the screen, then picks a server in the background; otherwise
        // it disconnects through prepareVpn.
        if (!vpnStart) {
            String dq = PropertiesService.getDailyQuota(this, UStats.getHumanDate());
            if (!dq.isEmpty()) {
                String humanDQuota = OpenVPNService.bytesToHumanRead(Double.parseDouble(dq));
                if (humanDQuota.contains("MB") || humanDQuota.contains("GB") || humanDQuota.contains("TB")) {
                    double dailyQuota = Double.parseDouble(dq) / (1024 * 1024);
                    Log.i("TAG1234", "updateByteCount: " + dailyQuota);
                    if (dailyQuota >= TotalTraffic.limitInMB) {
                        Toast.makeText(Main.this, "Daily data limit exceeded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            if (!isFinishing()) {
                connectionDialog.show();
            }
            // File listing and random choice run off the UI thread, and control returns to it only
            // to start the connection or the server fetch.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                List<String> servers = DataManager.getAllServerFiles();
                if (!servers.isEmpty()) {
                    selectedConf = DataManager.chooseRandomFile(servers, Main.this);
                    // An empty choice starts nothing, and the connection dialog shown above is not
                    // dismissed on this path.
                    if (!selectedConf.isEmpty()) {
                        runOnUiThread(() -> prepareVpn());
                    }
                } else {
                    // With no server files on hand it fetches the list instead, so the user has to
                    // tap connect again once it arrives.
                    runOnUiThread(() -> getAllServerJson());
                }
            });
            executor.shutdown();
        } else {
            prepareVpn();
        }
    }
}
