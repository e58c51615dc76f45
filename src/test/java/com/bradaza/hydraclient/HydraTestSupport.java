/*
 * Static helpers shared by the hydraclient tests. idle and pause advance Robolectric's paused main
 * looper, and connect and state drive and read the SDK's VPN through its callbacks. resetModule
 * stops any session, drops the SDK instances and restores the static fields of StartApplication
 * and CNX_Start_Activity. Tests call resetModule before and after each case, so static values set
 * by one test are not seen by the next.
 */
package com.bradaza.hydraclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anchorfree.partner.api.ClientInfo;
import com.anchorfree.sdk.SessionConfig;
import com.anchorfree.sdk.UnifiedSDK;
import com.anchorfree.vpnsdk.callbacks.Callback;
import com.anchorfree.vpnsdk.callbacks.CompletableCallback;
import com.anchorfree.vpnsdk.exceptions.VpnException;
import com.anchorfree.vpnsdk.vpnservice.VPNState;
import com.briribex.musicbeatmaker.CNX_Start_Activity;

import java.time.Duration;

/** Puts the VPN module back in its fresh-process state and reads or sets the SDK's VPN state. */
final class HydraTestSupport {

    private HydraTestSupport() {
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets more than the screens' 1000 ms double-tap guard pass. */
    static void pause() {
        // Moves the looper's clock 1.5 s ahead and runs everything that becomes due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Also puts back the start screen's flags that the tests' configs change. */
    static void resetModule() {
        // getInstance with a ClientInfo gives an instance to stop even if the test never built
        // one. The stop and its idle come before clearInstances, so no session outlives its
        // instance.
        UnifiedSDK.getInstance(ClientInfo.newBuilder().build()).getVPN().stop("test", NO_CALLBACK);
        idle();
        UnifiedSDK.clearInstances();
        StartApplication.unifiedSDK = null;
        StartApplication.tempv = "";
        StartApplication.tempv2 = "YOUR_CARRIER_ID";
        StartApplication.checkeverytime = true;
        StartApplication.country = "United States";
        StartApplication.country_inside = "United States";
        CNX_Start_Activity.showvpn = false;
        CNX_Start_Activity.hydraactive = true;
        CNX_Start_Activity.hasMatch = false;
        CNX_Start_Activity.onfromlist = true;
        CNX_Start_Activity.appopen_fullscreen_on_splash = true;
        CNX_Start_Activity.adlods = 0;
    }

    static void connect() {
        // Relies on an SDK instance already existing. resetModule clears the instances, so a test
        // must first build one, through the app's screens or getInstance with a ClientInfo.
        UnifiedSDK.getInstance().getVPN().start(new SessionConfig.Builder().build(), NO_CALLBACK);
        idle();
    }

    static VPNState state() {
        // The one-element array lets the anonymous callback hand the result out. idle runs the
        // callback, and out[0] stays null if the callback fails or never runs.
        VPNState[] out = new VPNState[1];
        UnifiedSDK.getVpnState(new Callback<VPNState>() {
            @Override
            public void success(VPNState result) {
                out[0] = result;
            }

            @Override
            public void failure(VpnException e) {
            }
        });
        idle();
        return out[0];
    }

    /**
     * Ignores both outcomes; tests check the effect through state() instead.
     */
    private static final CompletableCallback NO_CALLBACK = new CompletableCallback() {
        @Override
        public void complete() {
        }

        @Override
        public void error(VpnException e) {
        }
    };
}
