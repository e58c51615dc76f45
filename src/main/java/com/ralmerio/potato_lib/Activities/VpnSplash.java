/*
 * Decides whether to start a VPN connection. onCreate registers this activity for three
 * DataManager callbacks, finishes at once when there is no network or today's stored usage has
 * reached the limit, and otherwise asks DataManager for data. The credential callback loads splash
 * data on a worker thread, then either calls prepareVpn directly when OpenVPNService is running or
 * shows the privacy policy dialog, whose accept path requests VPN consent with request code 2.
 * Connection states arrive by local broadcast while the activity is resumed; CONNECTED finishes
 * with RESULT_OK, a refused consent with RESULT_CANCELED, and the other exits without setting a
 * result.
 */
package com.ralmerio.potato_lib.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmerio.potato_lib.R;
import com.ralmerio.potato_lib.Utils.DataManager;
import com.ralmerio.potato_lib.Utils.Utils;
import com.ralmerio.potato_lib.Utils.VpnManger;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.utils.PropertiesService;
import de.blinkt.openvpn.utils.TotalTraffic;
import de.blinkt.openvpn.utils.UStats;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.khirr.android.privacypolicy.PrivacyPolicyDialog;

/**
 * The three callback interfaces are registered in onCreate before the fetch is started.
 */
public class VpnSplash extends AppCompatActivity implements DataManager.OnCredentialDataUpdate, DataManager.OnCredentialError, DataManager.OnlineDataGetError {

    private static final String TAG = "VpnSplash";
    /**
     * Built non-cancelable, so neither the back key nor a touch outside hides it; only the dismiss
     * calls or finishing the activity remove it.
     */
    private ProgressDialog progressDialog;
    /**
     * Screen size in pixels, read once in onCreate; setLayout scales against these values.
     */
    private int height;
    private int width;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        height = getResources().getDisplayMetrics().heightPixels;
        width = getResources().getDisplayMetrics().widthPixels;

        DataManager.setOnCredentialDataUpdate(this);
        DataManager.setOnCredentialError(this);
        DataManager.setOnlineDataGetError(this);

        // Today's stored usage, keyed by the human-readable date, seeds the shared TotalTraffic
        // total; an empty string means nothing is stored for today and resets it to 0.0.
        String quota = PropertiesService.getDailyQuota(VpnSplash.this, UStats.getHumanDate());
        if (!quota.isEmpty()) {
            TotalTraffic.totalUsed = Double.parseDouble(quota);
        } else {
            TotalTraffic.totalUsed = 0.0;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // With no network the activity finishes before anything is fetched or shown.
        if (DataManager.checkNetwork(this)) {
            @SuppressLint("UseRequireInsteadOfGet") String userQuota = PropertiesService.getDailyQuota(this, UStats.getHumanDate());
            if (!userQuota.isEmpty()) {
                // The same stored string is parsed again as a byte count and formatted so that its
                // unit text can be tested.
                double quotaBytes = Double.parseDouble(userQuota);
                String text = OpenVPNService.bytesToHumanRead(quotaBytes);
                // A reading in MB, GB or TB is compared with the limit. The number is the byte
                // count in MB, so "512.00 MB" gives 512.0, and the screen finishes when that value
                // reaches limitInMB.
                if (text.contains("MB") || text.contains("GB") || text.contains("TB")) {
                    // 1024 * 1024 is the int 1048576 and the division happens in double, so
                    // 1610612736 bytes gives 1536.0.
                    double dailyQuota = quotaBytes / (1024 * 1024);
                    Log.i("TAG1234", "updateByteCount: " + dailyQuota);
                    // Reaching the limit finishes the activity before getData is called, so no
                    // connection is attempted.
                    if (dailyQuota >= TotalTraffic.limitInMB) {
                        finish();
                        return;
                    }
                }
            }


            // Starts the fetch with false, where the server list's refresh passes true; from here
            // the activity moves on only through its callbacks and receivers.
            DataManager.getData(this, false);
        } else {
            finish();
        }
    }

    /**
     * A "show_dialog" broadcast received while resumed brings up the privacy policy dialog again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDialog();
        }
    };

    /**
     * Handles local "connectionState" broadcasts by their "state" extra; a missing extra or an
     * unlisted state changes nothing, and any exception while handling ends the activity.
     */
    private final BroadcastReceiver vpnStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            try {
                String state = intent.getStringExtra("state");
                Log.i(TAG, "onReceive: " + state);
                if (state != null) {
                    if ("DISCONNECTED".equals(state)) {
                        // Finishing here sets no result, so the caller receives the platform
                        // default RESULT_CANCELED.
                        OpenVPNService.setDefaultStatus();
                        // The isFinishing guard keeps the progress dialog untouched once the
                        // activity is closing.
                        if (!isFinishing()) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                        finish();
                    } else if ("CONNECTED".equals(state)) {
                        Log.i(TAG, "getDataTime vpn connected" + Utils.getHumanDate());
                        if (!isFinishing()) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                        // The only RESULT_OK this activity returns; the intent carries no extras.
                        VpnSplash.this.setResult(RESULT_OK, new Intent());
                        finish();
                    } else if ("WAIT".equals(state) || "AUTH".equals(state) || "RECONNECTING".equals(state)) {
                        if (!isFinishing()) {
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        }
                    } else if ("NONETWORK".equals(state)) {

                        if (!isFinishing()) {
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        }

                        // The network is checked again: with none the activity closes, otherwise
                        // the progress dialog stays up until a later state arrives.
                        if (!DataManager.checkNetwork(VpnSplash.this)) {
                            if (!isFinishing()) {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    };
    /**
     * Any "no_interner" broadcast received while resumed closes the activity.
     */
    private final BroadcastReceiver internetStateRec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Builds and shows the privacy policy dialog. When "checkeverytime" in "bdcPref" is true,
     * which is also the default when unset, the acceptance flag in "netKhirrPolicies" is written
     * as false with a synchronous commit before the dialog is built; any exception from that write
     * is swallowed and the dialog still shows.
     */
    private void showDialog() {
        SharedPreferences preferences = getSharedPreferences("bdcPref", MODE_PRIVATE);
        if (preferences.getBoolean("checkeverytime", true)) {
            try {
                SharedPreferences policiesPrefs = getSharedPreferences("netKhirrPolicies", MODE_PRIVATE);
                policiesPrefs.edit().putBoolean("netKhirrPoliciesAccepted", false).commit();
            } catch (Exception e) {
            }
        }

        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this, "https://docs.example/privacy-policy", "https://docs.example/privacy-policy");
        dialog.setOnClickListener(new PrivacyPolicyDialog.OnClickListener() {
            @Override
            public void onAccept(boolean isFirstTime) {
                // VpnService.prepare returns an intent when the user has not yet consented to this
                // app running a VPN; it is launched with request code 2 and answered in
                // onActivityResult. A null result means consent exists, so the VPN is prepared at
                // once under the progress dialog.
                Intent intent = VpnService.prepare(VpnSplash.this);
                if (intent != null) {
                    startActivityForResult(intent, 2);
                } else {
                    VpnManger.setVpnStart(false);
                    VpnManger.prepareVpn(VpnSplash.this, false);
                    progressDialog.show();
                }
            }

            @Override
            public void onCancel() {
                // Declining the policy closes the activity.
                finish();
            }
        });
        dialog.setAcceptButtonColor(ContextCompat.getColor(this, R.color.popupbtn));
        dialog.addPoliceLine("Northwind Apps respect the privacy of every users of our applications, Personal information is data that can be used to uniquely identify or contact a single person.");
        dialog.addPoliceLine("Contoso Labs is very concerned about to give best safe environment regarding the user Information. We do not collect Personal Information and we also designed our apps to protect your non-personal Information.");
        dialog.addPoliceLine("We take precautions including administrative, technical, and physical measures to safeguard your personal information against loss, theft, and misuse, as well as against unauthorized access, disclosure, alteration, and destruction.");
        dialog.addPoliceLine("We do not collect Personal Information. \"Personal Information\" is information that identifies you or another person, which may be transmitted or received when you use an Application, the Services and , excepting the personal information that you submit to us when you create a user account, send an error. Only for the following purposes that we may use personal information submitted by you: help us analyze, develop, and improve our products and services and supply higher quality service.");
        dialog.addPoliceLine("What Information WE Collect\n" +
                "\n" +
                "         Non-personal identification. We may collect non-personal identification information about installed applications, application usage information and device information.\n" +
                "\n" +
                "         The information you give us, for example, when you give us your opinions to our application and services via our feedback channel, such as your email address, and names.\n" +
                "\n" +
                "         Generally. We may collect personal information from our users in order to provide you with a personalized, useful and efficient experience. The categories of information we collect can include: Social network's personal information and device's gallery pictures.\n" +
                "\n" +
                "How WE use Collected Information\n" +
                "\n" +
                "We may use your information only for serving you better as below:\n" +
                "\n" +
                "         To help develop our service- We may use Non- Personal Information to provide, maintain, improve and develop our services;\n" +
                "\n" +
                "         To personalize user experience;\n" +
                "\n" +
                "         We may collect your non-personal information and use them for market and promotion purpose, for example, we may promote or recommend more relevant apps to you.\n" +
                "\n" +
                "We use this information to operate, maintain, and provide to you the features and functionality of our Apps, as well as to communicate directly with you, such as to send you email messages and push notifications. We may also send you Service-related emails or messages (e.g., account verification, order confirmations, change or updates to features of our apps, technical and security notices).\n" +
                "\n" +
                "How your Information may be Disclosed\n" +
                "\n" +
                "         Personal Information. We do not store Personal Information and therefore we do not disclose your Personal Information.\n" +
                "\n" +
                "         Non-Personal Information. We do not combine Non-Personal Information with Personal Information (such as combining your name with your unique User Device number).\n" +
                "\n" +
                "         We may disclose your non-personal information for promotion purpose to our trusted partners who shall comply with this privacy policy and the relevant privacy laws.\n" +
                "\n" +
                "Sensitive Information\n" +
                "\n" +
                "We ask that you not send us, and you not to disclose, any sensitive Personal Information (e.g., information related to racial or ethnic origin, political opinions, religion or other beliefs, health, sexual orientation, criminal background or membership in past organizations, including trade union memberships) on or through an Application, the Services or the Site or otherwise to us.\n" +
                "\n" +
                "Information we get from your use of our services\n" +
                "\n" +
                "         Unique application numbers - Certain services include a unique application number. This number and information about your installation (for example, the operating system type and application version number)\n" +
                "\n" +
                "         Device information - Device-specific information such as your hardware model and operating system version.\n" +
                "\n" +
                "         Anonymous identifiers - we use anonymous identifiers when you interact with services such as advertising services and others.\n" +
                "\n" +
                "Third Party Sites\n" +
                "\n" +
                "In general, the Applications, the Services and the Site access third party information (such as your Facebook account information) through application interfaces. We may provide links to third-party Web sites, such as Facebook, as a service to our Users. The Site may also carry advertisements from other companies. When you click on links of third parties in an Application, the Services or the Site, you may leave the Application, the Services or the Site. Some of these third party sites may be co-branded with our name/logo or our affiliated entity's name/logo, even though they are not operated or maintained by us. This Policy does not address, and we are not responsible for, the privacy practices of Web sites operated by third parties, whether they are linked to or otherwise accessible from an Application, the Services or the Site. The inclusion of a link or accessibility of third party Websites does not imply endorsement of such third party Website by us\n" +
                "\n" +
                "Advertisement in Application\n" +
                "\n" +
                "We use advertisements in our applications. There could be errors in the programming and sometime programming errors may cause unwanted side effects.\n" +
                "\n" +
                "Non- Personal Information\n" +
                "\n" +
                "We may collect and use non-personal information in the following circumstances. To have a better understanding in user’s behavior, solve problems in products and services, improve our products, services and advertising, we may collect non-personal information such as installed application name and package name, the data of install, frequency of use, country, equipment and channel.\n");
        dialog.addPoliceLine("Security\n" +
                "\n" +
                "We are very concerned about safeguarding the confidentiality of your information. Hide your ip address and location. Strict privacy policy, No activity logs,no connection logs. We do not collect Personal Information, and we employ administrative, physical and electronic measures designed to protect your Non-Personal Information from unauthorized access and use. Please be aware that no security measures that we take to protect your information is absolutely guaranteed to avoid unauthorized access or use of your Non-Personal Information which is impenetrable.");

        // Skipped when the activity is closing, since this method can be reached from a broadcast
        // or from the worker callback after finish has been called.
        if (!isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Scales sizes from a 1080 x 1920 reference screen. On a 720 px wide screen, refWidth = 540
     * gives 720 * 540 / 1080 = 360. Multiplying before dividing keeps the integer result precise.
     */
    private void setLayout(View v, int refWidth, int refHeight) {
        v.getLayoutParams().width = width * refWidth / 1080;
        // Height follows the 1920 reference the same way: a 1280 px tall screen with refHeight 960
        // gives 1280 * 960 / 1920 = 640.
        v.getLayoutParams().height = height * refHeight / 1920;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the consent request launched from the policy dialog's accept path uses code 2.
        if (requestCode == 2) {
            Log.i("MyTag", "onActivityResult");
            // Asking prepare again tells whether consent was granted: null means it was.
            if (VpnService.prepare(this) == null) {
                // An already running OpenVPNService just closes the activity; otherwise any
                // showing dialog held in the field is dismissed and prepareVpn runs under the
                // progress dialog.
                if (Utils.isMyServiceRunning(VpnSplash.this, OpenVPNService.class)) {
                    Log.i("MyTag", "onActivityResult  if");
                    finish();
                } else {
                    Log.i("MyTag", "onActivityResult  else");
                    if (!isFinishing()) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                    VpnManger.prepareVpn(VpnSplash.this, false);
                    progressDialog.show();
                }
            } else {
                // Consent was refused, so the caller gets RESULT_CANCELED.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // Receivers are registered here and removed in onPause, so broadcasts are handled only
        // while the activity is in the foreground; the two methods must stay paired because
        // unregisterReceiver on a receiver that is not registered throws IllegalArgumentException.
        LocalBroadcastManager.getInstance(this).registerReceiver(vpnStatusReceiver, new IntentFilter("connectionState"));
        super.onResume();
        registerReceiver(receiver, new IntentFilter("show_dialog"));
        registerReceiver(internetStateRec, new IntentFilter("no_interner"));

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vpnStatusReceiver);
        super.onPause();
        unregisterReceiver(receiver);
        unregisterReceiver(internetStateRec);
    }

    /**
     * Left empty, so pressing back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCredentialDataUpdate() {
        Log.i(TAG, "getDataTime start splash down " + Utils.getHumanDate());
        // getSplashData runs on a new single-thread executor instead of the calling thread;
        // shutdown right after execute still lets the queued task run and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            DataManager.getSplashData(this);
            Log.i(TAG, "getDataTime finish splash down : " + Utils.getHumanDate());

            // Dialog and VPN calls go back to the main thread through runOnUiThread. When
            // OpenVPNService is already running, the policy dialog is skipped and prepareVpn is
            // called directly after setVpnStart(false), as in the accept path.
            if (Utils.isMyServiceRunning(VpnSplash.this, OpenVPNService.class)) {
                runOnUiThread(() -> {
                    VpnManger.setVpnStart(false);
                    VpnManger.prepareVpn(VpnSplash.this, false);
                    progressDialog.show();
                });
            } else {
                runOnUiThread(this::showDialog);
            }
        });
        executor.shutdown();
    }

    /**
     * Both DataManager error callbacks close the activity without a result; the exception itself
     * is unused.
     */
    @Override
    public void onCredentialError(Exception e) {
        finish();
    }

    @Override
    public void onlineDataGetError(Exception e) {
        finish();
    }
}
