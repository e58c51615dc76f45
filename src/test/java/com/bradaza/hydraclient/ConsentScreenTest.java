/*
 * Drives the VPN consent screen the way the app launch opens it. The start activity downloads a
 * text config from a local MockWebServer, found through the config.url system property, and must
 * start ActivityConnectVpn for request 505. Tests then answer the privacy dialog, simulate offline
 * and already-connected states, switch checkeverytime, and feed errors to handleError. Each test
 * checks the SDK's VPN state, the finish result with its isConnect extra, and the foreground
 * notification. setUp and tearDown reset the static module and the server, so no config or session
 * carries over.
 */
package com.bradaza.hydraclient;

import static com.bradaza.hydraclient.HydraTestSupport.connect;
import static com.bradaza.hydraclient.HydraTestSupport.idle;
import static com.bradaza.hydraclient.HydraTestSupport.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.anchorfree.partner.api.ClientInfo;
import com.anchorfree.sdk.UnifiedSDK;
import com.anchorfree.sdk.exceptions.PartnerApiException;
import com.anchorfree.vpnsdk.exceptions.NetworkRelatedException;
import com.anchorfree.vpnsdk.exceptions.VpnPermissionDeniedException;
import com.anchorfree.vpnsdk.exceptions.VpnPermissionRevokedException;
import com.anchorfree.vpnsdk.transporthydra.HydraVpnTransportException;
import com.anchorfree.vpnsdk.vpnservice.VPNState;
import com.bradaza.hydraclient.activity.ActivityConnectVpn;
import com.bradaza.hydraclient.services.Protection_NotificationService;
import com.briribex.musicbeatmaker.CNX_Start_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The consent screen, as the app's start opens it for request 505 when the config asks for it. */
@RunWith(RobolectricTestRunner.class)
public class ConsentScreenTest {
    /**
     * Pairs are written key$value and separated by #; tests append more pairs, such as
     * checkeverytime, in the same form.
     */
    private static final String CONFIG = "showit$0#activeone$true#appopen_fullscreen_on_splash$0";

    private MockWebServer server;
    /**
     * Kept in a field so a test can later deliver the consent screen's result back to this same
     * start activity.
     */
    private ActivityController<CNX_Start_Activity> start;

    @Before
    public void setUp() throws Exception {
        HydraTestSupport.resetModule();
        server = new MockWebServer();
        server.start();
        // Points the start's config download at the mock server. tearDown clears it so the setting
        // does not reach later tests.
        System.setProperty("config.url", server.url("/config.txt").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("config.url");
        server.shutdown();
        HydraTestSupport.resetModule();
    }

    /** Runs the app's start with the given config until it opens the consent screen. */
    private ShadowActivity.IntentForResult startUntilConsentScreen(String config) throws Exception {
        // One queued response per call, so each start is served exactly one config.
        server.enqueue(new MockResponse().setBody(config));
        start = Robolectric.buildActivity(CNX_Start_Activity.class).setup();
        // The response comes over a real socket, so the loop alternates running the main looper
        // with 50 ms real sleeps. It gives up after 200 rounds, about 10 s, if the start never
        // asks for a result.
        for (int i = 0; i < 200; i++) {
            idle();
            ShadowActivity.IntentForResult next = shadowOf(start.get()).getNextStartedActivityForResult();
            if (next != null) {
                // Only the first activity started for result is checked, and it must be the
                // consent screen with request code 505.
                assertEquals(ActivityConnectVpn.class.getName(), next.intent.getComponent().getClassName());
                assertEquals(505, next.requestCode);
                return next;
            }
            Thread.sleep(50);
        }
        // fail always throws, so the return below is never reached.
        fail("the start did not open the consent screen");
        return null;
    }

    private static ActivityConnectVpn open(Intent intent) {
        ActivityConnectVpn screen = Robolectric.buildActivity(ActivityConnectVpn.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Requires the latest dialog to be a visible AlertDialog, so the test fails if the screen
     * skipped the privacy prompt or already closed it.
     */
    private static AlertDialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("privacy dialog shown", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * The default given to getBooleanExtra is the opposite of the expected value, so a missing
     * isConnect extra fails instead of passing by default.
     */
    private static void assertFinishedWith(Activity screen, int resultCode, boolean isConnect) {
        assertTrue(screen.isFinishing());
        assertEquals(resultCode, shadowOf(screen).getResultCode());
        assertEquals(isConnect, shadowOf(screen).getResultIntent().getBooleanExtra("isConnect", !isConnect));
    }

    @Test
    public void acceptConnectsStartsNotificationAndStartContinues() throws Exception {
        ShadowActivity.IntentForResult request = startUntilConsentScreen(CONFIG);
        // The start must have built the SDK client before opening the consent screen.
        assertNotNull(StartApplication.unifiedSDK);
        ActivityConnectVpn screen = open(request.intent);

        // Accepting logs in to the backend, connects, and finishes the screen with RESULT_OK and
        // isConnect true.
        privacyDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(UnifiedSDK.getInstance().getBackend().isLoggedIn());
        assertEquals(VPNState.CONNECTED, state());
        assertFinishedWith(screen, Activity.RESULT_OK, true);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Protection_NotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals("United States", service.getStringExtra("country"));

        // Running the started service shows that it goes to the foreground with the country in its
        // notification text.
        Protection_NotificationService running = Robolectric.buildService(Protection_NotificationService.class, service)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(running).getLastForegroundNotification();
        assertNotNull("runs in the foreground", notification);
        assertEquals("Connected to United States", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the start goes on to the consent / ad step and then the main screen
        shadowOf(start.get()).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The result handed back just above is what the consent screen set for request 505. Once
        // the looper runs, the start must finish and move on.
        idle();
        assertTrue(start.get().isFinishing());
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        // Skips the earlier consent-screen intent, so the screen checked next is the one started
        // after the result, the main screen.
        while (next != null && next.getComponent().getClassName().endsWith("ActivityConnectVpn")) {
            next = shadowOf(start.get()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName().endsWith(".CNX_MainActivity"));
    }

    @Test
    public void cancelReturnsNotConnected() throws Exception {
        ActivityConnectVpn screen = open(startUntilConsentScreen(CONFIG).intent);

        // Declining still finishes with RESULT_OK, but with isConnect false and no session
        // started.
        privacyDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertFinishedWith(screen, Activity.RESULT_OK, false);
        assertEquals(VPNState.IDLE, state());
    }

    @Test
    public void offlineOrAlreadyConnectedFinishesWithoutDialog() throws Exception {
        Intent intent = startUntilConsentScreen(CONFIG).intent;
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // With no active network the screen finishes at once with isConnect false. The saved
        // network info is then restored so the next case runs online.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFinishedWith(open(intent), Activity.RESULT_OK, false);
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // With a session already up, the screen finishes with RESULT_CANCELED and isConnect true,
        // and the null latest dialog shows that neither case opened any dialog.
        connect();
        assertFinishedWith(open(intent), Activity.RESULT_CANCELED, true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void acceptanceIsAskedAgainOnlyWhileCheckEveryTime() throws Exception {
        Intent intent = startUntilConsentScreen(CONFIG + "#checkeverytime$true").intent;
        // Marks the policy as already accepted. With checkeverytime true the dialog must still
        // appear and must be answered.
        RuntimeEnvironment.getApplication().getSharedPreferences("netKhirrPolicies", 0).edit()
                .putBoolean("netKhirrPoliciesAccepted", true).commit();
        ActivityConnectVpn asked = open(intent);
        assertFalse(asked.isFinishing());
        privacyDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFinishedWith(asked, Activity.RESULT_OK, true);

        // The second half restarts from a clean module, so the false flag comes only from the new
        // config. The accepted flag written above lives in app preferences, which resetModule does
        // not touch.
        HydraTestSupport.resetModule();
        intent = startUntilConsentScreen(CONFIG + "#checkeverytime$false").intent;
        // Clears earlier dialogs so the latest one is known to come from this screen.
        ShadowDialog.reset();
        ActivityConnectVpn kept = open(intent);
        // Only a ProgressDialog appears: the stored acceptance is honoured and the screen goes
        // straight to connecting.
        assertTrue("no privacy dialog, only the loading one", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFinishedWith(kept, Activity.RESULT_OK, true);
    }

    @Test
    public void offProtectionOnExitStopsAConnectedVpnThenItsNotification() {
        // Creates an SDK instance without running the start, because connect() relies on
        // UnifiedSDK.getInstance().
        UnifiedSDK.getInstance(ClientInfo.newBuilder().build());
        connect();
        // The exit helper both ends the VPN session and stops the notification service, in that
        // order.
        ActivityConnectVpn.offProtectionOnExit(RuntimeEnvironment.getApplication());
        idle();
        assertEquals(VPNState.IDLE, state());
        assertEquals(Protection_NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** Which errors end the consent screen (always with isConnect false) and which only log. */
    @Test
    public void handleErrorEndsOnlyOnFatalErrors() throws Exception {
        Intent intent = startUntilConsentScreen(CONFIG).intent;
        // The same rows as ConnectionScreenTest, except that Hydra code 191 and TRAFFIC_EXCEED
        // also end this screen. Every ending here returns RESULT_OK with isConnect false.
        Object[][] cases = {
                {new VpnPermissionDeniedException("denied"), true},
                {new VpnPermissionRevokedException("revoked"), false},
                {new HydraVpnTransportException(181, "lost"), false},
                {new HydraVpnTransportException(191, "traffic"), true},
                {new HydraVpnTransportException(100, "other"), false},
                {new PartnerApiException("TRAFFIC_EXCEED"), true},
                {new PartnerApiException("NOT_AUTHORIZED"), false},
                {new PartnerApiException("SERVER_UNAVAILABLE"), true},
                {new IllegalStateException("not a VPN error"), false},
        };
        for (Object[] c : cases) {
            // One consent intent is reused to open a fresh screen for each case.
            ActivityConnectVpn screen = open(intent);
            screen.handleError((Throwable) c[0]);
            idle();
            assertEquals(c[0].toString(), c[1], screen.isFinishing());
            if ((Boolean) c[1]) {
                assertFinishedWith(screen, Activity.RESULT_OK, false);
            }
        }

        // a network error also stops the session
        ActivityConnectVpn screen = open(intent);
        // Connecting after opening lets the screen start idle while the network error still has a
        // session to stop.
        connect();
        screen.handleError(new NetworkRelatedException("offline"));
        idle();
        assertFinishedWith(screen, Activity.RESULT_OK, false);
        assertEquals(VPNState.IDLE, state());
    }
}
