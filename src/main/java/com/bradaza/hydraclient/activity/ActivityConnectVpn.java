/*
 * Runs one VPN connect attempt and reports the outcome to the caller through the boolean isConnect
 * result extra before finishing. On create it checks network access and the current VPN state: an
 * existing connection returns at once, and otherwise a privacy dialog is shown. Accepting the
 * dialog, or tapping connect, logs in anonymously if needed and starts a hydra session with
 * OpenVPN fallbacks for selectedCountry. A timed state check and the start callback then race.
 * Whichever sees success first cancels the other, starts the notification service and returns
 * isConnect true, while failure paths stop the VPN where needed and return isConnect false. The
 * handler and progressDialog fields are shared by all these paths, and onDestroy drops any check
 * still pending.
 */
package com.bradaza.hydraclient.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.bradaza.hydraclient.R;
import com.bradaza.hydraclient.StartApplication;
import com.bradaza.hydraclient.services.Protection_NotificationService;
import com.bradaza.hydraclient.utils.Protection_Converter;
import com.bradaza.hydraclient.utils.Protection_Resizer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.khirr.android.privacypolicy.PrivacyPolicyDialog;

public class ActivityConnectVpn extends AppCompatActivity {
    /**
     * Computed once, when the class is initialized, from the value of StartApplication.country at
     * that moment; a later change to country does not reach this field unless it is assigned
     * again.
     */
    public static String selectedCountry = Protection_Converter.getCountryCode(StartApplication.country);
    Handler handler;
    ProgressDialog progressDialog;
    ConstraintLayout protect_holder;
    ImageView protect_now, skip_now;
    String TAG = "ActivityConnectVpn";
    UnifiedSDK unifiedSDK;
    /**
     * Delay in milliseconds (15 seconds) before the timed state check armed in onProtection runs.
     */
    int CONNECTION_TIME_OUT = 15000;
    /**
     * Time of the last accepted tap, from elapsedRealtime. connect_click and skip share it, so a
     * tap on either button within 1000 ms of the previous accepted tap is ignored.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no network the activity finishes right away with isConnect false and never shows
        // the dialog.
        if (!Protection_Resizer.isconnectivity(getApplicationContext())) {
            isNotConnect();
        } else {
            checkConnected();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the state asynchronously. CONNECTED finishes at once with isConnect true. Any other
     * state, or a failure to read the state, goes on to the privacy dialog in ui.
     */
    public void checkConnected() {
        UnifiedSDK.getVpnState(new Callback<VPNState>() {
            @Override
            public void success(VPNState vpnState) {
                if (vpnState == VPNState.CONNECTED) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("isConnect", true);
                    // This already-connected exit pairs isConnect true with RESULT_CANCELED, while
                    // every other exit in this class uses RESULT_OK, so a caller can tell it apart
                    // by resultCode.
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                } else {
                    ui();
                }
            }

            @Override
            public void failure(@NonNull VpnException e) {
                ui();
                Log.e(TAG, "onCreate : " + e.getMessage());
            }
        });
    }

    /**
     * Shows the privacy dialog and makes sure an SDK instance exists. Accept leads into the same
     * login-or-start branch as connect_click, and cancel finishes with isConnect false.
     */
    public void ui() {
        // When checkeverytime is set, netKhirrPoliciesAccepted in the netKhirrPolicies preferences
        // is written false before the dialog is built. commit writes synchronously, and any
        // exception from the write is swallowed.
        if (StartApplication.checkeverytime) {
            try {
                getSharedPreferences("netKhirrPolicies", MODE_PRIVATE).edit().putBoolean("netKhirrPoliciesAccepted", false).commit();
            } catch (Exception ignored) {
            }
        }
        PrivacyPolicyDialog
                dialog = new PrivacyPolicyDialog(this, "https://privacy.example/policy", "https://privacy.example/policy");
        dialog.setOnClickListener(new PrivacyPolicyDialog.OnClickListener() {
            @Override
            public void onAccept(boolean isFirstTime) {
                // The dialog cannot be cancelled by the user. It closes only on a success path, in
                // isNotConnect, or in handleError branches that dismiss it.
                progressDialog = new ProgressDialog(ActivityConnectVpn.this, R.style.MyAlertDialogStyle);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The accept tap is handled only after ui has returned, so the initProtection call
                // at the end of ui has already run by then.
                if (UnifiedSDK.getInstance().getBackend().isLoggedIn()) {
                    onProtection();
                } else {
                    logIntoProtection();
                }
            }

            @Override
            public void onCancel() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isConnect", false);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        dialog.setAcceptButtonColor(ContextCompat.getColor(this, R.color.popupbtn));
        // Paragraphs are shown in the order they are added.
        dialog.addPoliceLine("Example Apps respect the privacy of every users of our applications, Personal information is data that can be used to uniquely identify or contact a single person.");
        dialog.addPoliceLine("Sample Studio is very concerned about to give best safe environment regarding the user Information. We do not collect Personal Information and we also designed our apps to protect your non-personal Information.");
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
                "We may collect and use non-personal information in the following circumstances. To have a better understanding in user’s behavior, solve problems in products and services, improve our products, services and advertising, we may collect non-personal information such as installed application name and package name, the data of install, frequency of use, country, equipment and channel.\n" +
                "");
        dialog.addPoliceLine("Security\n" +
                "\n" +
                "We are very concerned about safeguarding the confidentiality of your information. Hide your ip address and location. Strict privacy policy, No activity logs,no connection logs. We do not collect Personal Information, and we employ administrative, physical and electronic measures designed to protect your Non-Personal Information from unauthorized access and use. Please be aware that no security measures that we take to protect your information is absolutely guaranteed to avoid unauthorized access or use of your Non-Personal Information which is impenetrable.");
        dialog.show();
        // Runs after show returns, so the instance is requested before any accept tap can be
        // handled. It is skipped when StartApplication already holds one.
        if (StartApplication.unifiedSDK == null) {
            initProtection();
        }
    }

    /**
     * Handler for the connect button. After the debounce it opens the same non-cancellable
     * progress dialog as the accept path, then logs in or starts the session.
     */
    public void connect_click(View view) {
        // Example: last accepted tap at 5000 ms and a new tap at 5600 gives 600 < 1000, so it
        // returns; a tap at 6100 proceeds and records 6100.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Nothing in this class makes the holder visible again.
        protect_holder.setVisibility(View.INVISIBLE);
        if (UnifiedSDK.getInstance().getBackend().isLoggedIn()) {
            onProtection();
        } else {
            logIntoProtection();
        }
    }

    /**
     * Same construction as StartApplication.initHydra, but it is guarded by and stored in this
     * activity's own unifiedSDK field, so StartApplication.unifiedSDK is left as it was.
     */
    public void initProtection() {
        ClientInfo clientInfo;
        if (unifiedSDK == null && !TextUtils.isEmpty("https://backend.bradaza.com") && !TextUtils.isEmpty(StartApplication.tempv + StartApplication.tempv2)) {
            clientInfo = ClientInfo.newBuilder().baseUrl("https://backend.bradaza.com").carrierId(StartApplication.tempv + StartApplication.tempv2).build();
        } else {
            return;
        }
        UnifiedSDK.clearInstances();
        unifiedSDK = UnifiedSDK.getInstance(clientInfo);
    }

    public void logIntoProtection() {
        // Logs in without credentials. On failure the activity finishes with isConnect false, and
        // isNotConnect dismisses the progress dialog.
        AuthMethod authMethod = AuthMethod.anonymous();
        // On success it continues straight into onProtection while the progress dialog opened by
        // the caller stays up.
        UnifiedSDK.getInstance().getBackend().login(authMethod, new Callback<User>() {
            @Override
            public void success(User user) {
                onProtection();
            }

            @Override
            public void failure(@NonNull VpnException e) {
                isNotConnect();
                Log.e("VPN_ERRORS", "show_error:==" + e.getMessage());
            }
        });
    }

    /**
     * Arms the timed check before calling start, so the check is pending even if start calls back
     * at once. Both success paths clear the handler's queue, so the one that finishes first
     * cancels the other's pending check.
     */
    public void onProtection() {
        // Created on first use and then reused. The no-argument constructor binds it to the looper
        // of the thread making that first call.
        if (handler == null) {
            handler = new Handler();
        }
        // After the timeout, give up and stop the VPN unless it is connected by then
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UnifiedSDK.getVpnState(new Callback<VPNState>() {
                    @Override
                    public void success(@NonNull VPNState vpnState) {
                        Log.e("VPN_ERRORS", "show_state: " + vpnState);
                        // Only CONNECTED counts as success here; every other state,
                        // CONNECTING_CREDENTIALS included, stops the VPN and finishes with
                        // isConnect false. Example: a state still connecting 15 s after start
                        // leads to offProtection and then isNotConnect.
                        if (vpnState != VPNState.CONNECTING_CREDENTIALS && vpnState == VPNState.CONNECTED) {
                            if (vpnState == VPNState.CONNECTED) {
                                // Drops any other work still queued on this handler before
                                // finishing.
                                handler.removeCallbacksAndMessages(null);
                                // The notification service is started in the foreground and given
                                // the country name as its country extra.
                                ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), Protection_NotificationService.class).putExtra("country", StartApplication.country));
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Intent intent = new Intent();
                                intent.putExtra("isConnect", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            offProtection();
                            isNotConnect();
                        }
                    }

                    // A failure to read the state is treated like a start that never connected.
                    @Override
                    public void failure(@NonNull VpnException e) {
                        Log.e("VPN_ERRORS", "show_error:==" + e.getMessage());
                        offProtection();
                        isNotConnect();
                    }
                });
            }
        }, CONNECTION_TIME_OUT);

        // Passed as the transport fallback list, in this order; hydra is also set as the primary
        // transport below.
        List<String> fallback = new ArrayList<>();
        fallback.add("hydra");
        fallback.add("openvpn_tcp");
        fallback.add("openvpn_udp");

        // Wildcard patterns given a bypass DNS rule in the session config.
        List<String> domains = new LinkedList<>();
        domains.add("*domain1.com");
        domains.add("*domain2.com");

        // The start reason m_ui matches the reason that offProtection and offProtectionOnExit pass
        // to stop.
        UnifiedSDK.getInstance().getVPN().start(new SessionConfig.Builder()
                .withReason("m_ui")
                .withTransportFallback(fallback)
                .withTransport("hydra")
                .withVirtualLocation(selectedCountry)
                .addDnsRule(TrafficRule.Builder.bypass().fromDomains(domains))
                .build(), new CompletableCallback() {
            @Override
            public void complete() {
                // Cancels the pending timed check before finishing, so it cannot later stop this
                // session or report a second result.
                handler.removeCallbacksAndMessages(null);
                ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), Protection_NotificationService.class).putExtra("country", StartApplication.country));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isConnect", true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void error(@NonNull VpnException e) {
                Log.e(TAG, "connection_erorr: " + e.getMessage());
                // Some branches of handleError finish the activity. Others only log and leave the
                // progress dialog up, and then the still-pending timed check decides the outcome.
                handleError(e);
            }
        });

    }

    /**
     * Stops the VPN with reason m_ui. After the stop completes, the notification service is
     * stopped only if isMyServiceRunning reports it running. A stop error is only logged.
     */
    private void offProtection() {
        UnifiedSDK.getInstance().getVPN().stop("m_ui", new CompletableCallback() {
            @Override
            public void complete() {
                if (Protection_Resizer.isMyServiceRunning(Protection_NotificationService.class, getApplicationContext())) {
                    stopService(new Intent(getApplicationContext(), Protection_NotificationService.class));
                }
            }

            @Override
            public void error(@NonNull VpnException e) {
                Log.e("VPN_ERRORS", "show_error:==" + e.getMessage());
            }
        });
    }

    /**
     * Skip button: the same 1000 ms debounce as connect_click, then it finishes with isConnect
     * false without touching the VPN.
     */
    public void skip(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isConnect", false);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Dismisses the progress dialog, if any, then returns RESULT_OK with isConnect false and
     * finishes.
     */
    public void isNotConnect() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isConnect", false);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Maps a start error to an outcome by type: some cases finish with isConnect false, and others
     * only log so that the timed check in onProtection settles the attempt. Every message goes
     * through showLog.
     */
    public void handleError(@NonNull Throwable e) {
        Log.e("VPN_ERRORS", "show_error:==" + e.getMessage());
        // Network errors stop the VPN and then finish with isConnect false.
        if (e instanceof NetworkRelatedException) {
            offProtection();
            isNotConnect();
            showLog("Check internet connection");
        } else if (e instanceof VpnException) {
            // A revoked permission only logs; the activity stays open until the timed check runs.
            if (e instanceof VpnPermissionRevokedException) {
                showLog("User revoked vpn permissions");
            } else if (e instanceof VpnPermissionDeniedException) {
                isNotConnect();
                showLog("User canceled to grant vpn permissions");
            } else if (e instanceof HydraVpnTransportException) {
                HydraVpnTransportException hydraException = (HydraVpnTransportException) e;
                // Only 191 finishes the activity and stops the notification service. 181 and any
                // other code only log.
                int code = hydraException.getCode();
                if (code == 181) {
                    showLog("Connection with vpn server was lost");
                } else if (code == 191) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    isNotConnect();
                    if (Protection_Resizer.isMyServiceRunning(Protection_NotificationService.class, getApplicationContext())) {
                        stopService(new Intent(getApplicationContext(), Protection_NotificationService.class));
                    }
                    showLog("Client traffic exceeded");
                } else {
                    showLog("Error in VPN transport");
                }
            } else if (e instanceof PartnerApiException) {
                // TRAFFIC_EXCEED and any unlisted content dismiss the dialog and finish with
                // isConnect false; NOT_AUTHORIZED only logs.
                String error = ((PartnerApiException) e).getContent();
                switch (error) {
                    case "TRAFFIC_EXCEED":
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (Protection_Resizer.isMyServiceRunning(Protection_NotificationService.class, getApplicationContext())) {
                            stopService(new Intent(getApplicationContext(), Protection_NotificationService.class));
                        }
                        isNotConnect();
                        showLog("Server unavailable");
                        break;
                    case "NOT_AUTHORIZED":
                        showLog("User unauthorized");
                        break;
                    default:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        isNotConnect();
                        showLog("Other error. Check PartnerApiException constants");
                        break;
                }
            }
        } else {
            // A throwable that is not a VpnException only logs, and the timed check settles the
            // attempt.
            showLog("Error in VPN Service");
        }
    }

    /**
     * Every message from handleError goes to the error log under this activity's tag; nothing is
     * shown on screen.
     */
    protected void showLog(String message) {
        Log.e(TAG, "showMessage:==" + message);
    }

    /**
     * A timed check still pending when the activity goes away is dropped with it.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The back press is consumed with no effect, so the activity leaves only through the dialog,
     * the buttons or a connection result.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Stops the VPN only if it is currently CONNECTED, then the notification service. A failure to
     * read the state is ignored silently.
     */
    public static void offProtectionOnExit(final Context context) {
        UnifiedSDK.getVpnState(new Callback<VPNState>() {
            @Override
            public void success(@NonNull VPNState vpnState) {
                if (vpnState == VPNState.CONNECTED) {
                    UnifiedSDK.getInstance().getVPN().stop("m_ui", new CompletableCallback() {
                        @Override
                        public void complete() {
                            // Stops the service without the isMyServiceRunning check that
                            // offProtection makes. It uses the passed context, so no activity
                            // instance is needed.
                            context.stopService(new Intent(context, Protection_NotificationService.class));
                        }

                        @Override
                        public void error(@NonNull VpnException e) {
                            Log.e("VPN_ERRORS", "show_error:==onExit" + e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void failure(@NonNull VpnException e) {

            }
        });
    }
}
