/*
 * Drives the VPN connection-details screen through the real navigation from the main menu and
 * settings. The tests check that its connect button toggles the SDK's VPN state and status label.
 * They check that connecting starts a foreground notification service and disconnecting stops it.
 * They also check which result a back press returns and which errors close the screen. setUp and
 * tearDown reset the shared static VPN module, so a session or flag from one test is never seen by
 * the next.
 */
package com.bradaza.hydraclient;

import static com.bradaza.hydraclient.HydraTestSupport.connect;
import static com.bradaza.hydraclient.HydraTestSupport.idle;
import static com.bradaza.hydraclient.HydraTestSupport.pause;
import static com.bradaza.hydraclient.HydraTestSupport.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.anchorfree.sdk.exceptions.PartnerApiException;
import com.anchorfree.vpnsdk.exceptions.NetworkRelatedException;
import com.anchorfree.vpnsdk.exceptions.VpnPermissionDeniedException;
import com.anchorfree.vpnsdk.exceptions.VpnPermissionRevokedException;
import com.anchorfree.vpnsdk.transporthydra.HydraVpnTransportException;
import com.anchorfree.vpnsdk.vpnservice.VPNState;
import com.bradaza.hydraclient.activity.ActivityConnectionDetails;
import com.bradaza.hydraclient.services.Protection_NotificationService;
import com.briribex.musicbeatmaker.SettingActivity;
import com.briribex.musicbeatmaker.Splashes.CNX_Main2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/** The connection screen, as the settings screen's VPN row opens it, and its notification. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenTest {
    private Application app;

    @Before
    public void setUp() {
        HydraTestSupport.resetModule();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        HydraTestSupport.resetModule();
    }

    /**
     * Follows the user's path: main menu, settings button, settings screen, VPN row. It then
     * builds the screen from the intent that settings actually fired. The closing idle and pause
     * let start-up work finish and move past the double-tap guard, so the test's first tap is not
     * ignored.
     */
    private ActivityConnectionDetails openFromSettings() {
        CNX_Main2Activity menu = Robolectric.buildActivity(CNX_Main2Activity.class).setup().get();
        menu.findViewById(com.briribex.musicbeatmaker.R.id.setting_btn).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        settings.findViewById(com.briribex.musicbeatmaker.R.id.vpn).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityConnectionDetails.class.getName(), intent.getComponent().getClassName());
        ActivityConnectionDetails screen = Robolectric.buildActivity(ActivityConnectionDetails.class, intent).setup().get();
        idle();
        pause();
        return screen;
    }

    /**
     * Reads the status text, which the screen switches between "Connected" and "Disconnected" as
     * the VPN state changes.
     */
    private static String label(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txtConect)).getText().toString();
    }

    /**
     * Each tap is followed by idle and pause, so posted callbacks run and the next tap falls
     * outside the double-tap guard.
     */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
        pause();
    }

    @Test
    public void tapConnectsThenDisconnects() {
        ActivityConnectionDetails screen = openFromSettings();
        assertEquals("Disconnected", label(screen));

        // The first tap starts a session: the SDK reports CONNECTED and a notification service is
        // started with a country extra.
        tap(screen, R.id.img_connet);
        assertEquals(VPNState.CONNECTED, state());
        assertEquals("Connected", label(screen));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Protection_NotificationService.class.getName(), service.getComponent().getClassName());
        // The expected country is the value resetModule puts into StartApplication.country.
        assertEquals("United States", service.getStringExtra("country"));
        // the interstitial's callbacks start the service again, with no country
        ServiceController<Protection_NotificationService> notification =
                Robolectric.buildService(Protection_NotificationService.class, service).create().startCommand(0, 1);
        // The second start command takes the next started-service intent, the one without a
        // country. The foreground text must still name the country from the first command, so a
        // missing extra does not blank it.
        notification.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals("Connected to United States", shadowOf(notification.get()).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the system reports the notification service as running
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The running-services list is filled before the second tap, so the disconnect path finds
        // the notification service present when it stops it.
        running.service = new ComponentName(app, Protection_NotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        // A second tap on the same button disconnects: the state goes to IDLE, the label reverts
        // and the notification service is the next one stopped.
        tap(screen, R.id.img_connet);
        assertEquals(VPNState.IDLE, state());
        assertEquals("Disconnected", label(screen));
        assertEquals(Protection_NotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backReturnsOkOnlyWhenConnected() {
        // From IDLE, back finishes with RESULT_CANCELED. After connect(), a newly opened screen
        // finishes with RESULT_OK, so the result tells the caller whether a session is up.
        ActivityConnectionDetails idle = openFromSettings();
        tap(idle, R.id.img_back_hydra);
        assertTrue(idle.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(idle).getResultCode());

        connect();
        ActivityConnectionDetails connected = openFromSettings();
        assertEquals("Connected", label(connected));
        tap(connected, R.id.img_back_hydra);
        assertTrue(connected.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connected).getResultCode());
    }

    /** Which errors end the connection screen (always RESULT_CANCELED) and which only log. */
    @Test
    public void handleErrorEndsOnlyOnFatalErrors() {
        // Each row pairs an error with whether the screen must finish. Here Hydra code 191 and
        // TRAFFIC_EXCEED only log. In ConsentScreenTest the same two errors end the screen.
        Object[][] cases = {
                {new VpnPermissionDeniedException("denied"), true},
                {new VpnPermissionRevokedException("revoked"), false},
                {new HydraVpnTransportException(181, "lost"), false},
                {new HydraVpnTransportException(191, "traffic"), false},
                {new HydraVpnTransportException(100, "other"), false},
                {new PartnerApiException("TRAFFIC_EXCEED"), false},
                {new PartnerApiException("NOT_AUTHORIZED"), false},
                {new PartnerApiException("SERVER_UNAVAILABLE"), true},
                {new IllegalStateException("not a VPN error"), false},
        };
        for (Object[] c : cases) {
            // A fresh screen per case, because an already finishing screen could not show whether
            // the next error finishes it.
            ActivityConnectionDetails screen = openFromSettings();
            screen.handleError((Throwable) c[0]);
            idle();
            // The exception's toString is the assertion message, so a failure names the case that
            // broke.
            assertEquals(c[0].toString(), c[1], screen.isFinishing());
            if ((Boolean) c[1]) {
                assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            }
        }

        // a network error also stops the session and shows it
        connect();
        // The connect() just above gives the network error a live session to end. The later IDLE
        // and Disconnected checks therefore prove the session was stopped, not merely that the
        // screen finished.
        ActivityConnectionDetails screen = openFromSettings();
        screen.handleError(new NetworkRelatedException("offline"));
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(VPNState.IDLE, state());
        assertEquals("Disconnected", label(screen));
    }
}
