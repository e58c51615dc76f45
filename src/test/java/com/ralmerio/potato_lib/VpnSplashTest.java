/*
 * Drives the VPN splash activity under Robolectric against a PotatoTestSupport environment that
 * each test builds in setUp and closes in tearDown. The first test follows the whole path from the
 * start activity. The splash fetches its server list, downloads one profile file and shows a
 * policy dialog. Once the policy is accepted and VPN permission granted, it connects, deletes the
 * file and finishes with RESULT_OK. The other tests cover an engine that runs without permission
 * and a server that cannot start. They also cover the early exits: quota reached, data endpoint
 * failing, credentials missing and no network.
 */
package com.ralmerio.potato_lib;

import static com.ralmerio.potato_lib.PotatoTestSupport.idle;
import static com.ralmerio.potato_lib.PotatoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.briribex.musicbeatmaker.CNX_Start_Activity;
import com.ralmerio.potato_lib.Activities.VpnSplash;
import com.ralmerio.potato_lib.Utils.DataManager;
import com.ralmerio.potato_lib.Utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.utils.LimitService;
import de.blinkt.openvpn.utils.TotalTraffic;

/** The VPN splash, as the app's start opens it for request 505 (showit$0, activeone$false). */
@RunWith(RobolectricTestRunner.class)
public class VpnSplashTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards; setUp hands a new
     * subfolder of it to the environment.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private PotatoTestSupport env;

    @Before
    public void setUp() throws Exception {
        env = new PotatoTestSupport(temp.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        // As an @After method this runs inside the TemporaryFolder rule, so the environment is
        // closed before its folder is deleted, also when the test fails.
        env.close();
    }

    @Test
    public void splashFromStartLoadsServerAcceptsPolicyAndReturnsOkOnConnected() throws Exception {
        // Points the app at the test server's config file, which must happen before the start
        // activity below is built.
        System.setProperty("config.url", env.server.url("/config.txt").toString());
        CNX_Start_Activity start = Robolectric.buildActivity(CNX_Start_Activity.class).setup().get();
        // A one-element array lets the lambda store the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // The start activity launches the splash only after setup() has returned, so the test
        // polls; getNextStartedActivity removes the intent from the queue, which is why it is kept
        // in next[0].
        waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals(VpnSplash.class.getName(), next[0].getComponent().getClassName());

        // The splash is built from the very intent the start activity sent, so it reads the extras
        // that activity set.
        VpnSplash splash = Robolectric.buildActivity(VpnSplash.class, next[0]).setup().get();
        // The request checks that follow assume the server list and its file have been fetched by
        // the time the dialog shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // flag 0: the trimmed SurfSplashFolder is asked for, and its one file is downloaded
        assertTrue(env.requests.contains("POST surf-splash"));
        assertTrue(env.requests.contains("GET /files/splash1.ovpn"));
        // The profile is written to Utils.getParentFolder(splash); the same path is checked again
        // after connecting, when it must be gone.
        assertTrue(new File(Utils.getParentFolder(splash), "splash1.ovpn").exists());

        Dialog policy = ShadowDialog.getLatestDialog();
        ((AlertDialog) policy).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent permission = shadowOf(splash).getNextStartedActivity();
        // With a null prepare result, ShadowVpnService reports the VPN permission as already
        // granted.
        ShadowVpnService.setPrepareResult(null);
        // Hands RESULT_OK back to the splash as if the user had allowed the request, which lets it
        // go on to connect.
        shadowOf(splash).receiveResult(permission, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("CONNECTED", OpenVPNService.getStatus());
        assertTrue(PotatoTestSupport.startedServices().contains(LimitService.class.getName()));
        assertFalse(new File(Utils.getParentFolder(splash), "splash1.ovpn").exists());
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    @Test
    public void aRunningEngineWithoutVpnPermissionAsksForItAgain() throws Exception {
        // The engine counts as running, but prepare still returns the "consent" intent, so the
        // permission is missing and the splash must ask for it.
        PotatoTestSupport.engineRunning(true);
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        VpnSplash splash = Robolectric.buildActivity(VpnSplash.class, new Intent(PotatoTestSupport.app(), VpnSplash.class)).setup().get();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Unlike getNextStartedActivity, this also gives the request code, which the splash sets
        // to 2.
        waitFor(() -> (asked[0] = shadowOf(splash).getNextStartedActivityForResult()) != null);
        assertEquals("consent", asked[0].intent.getAction());
        assertEquals(2, asked[0].requestCode);
    }

    @Test
    public void aSplashServerThatCannotStartIsDeletedAndClosesTheSplash() throws Exception {
        // The data endpoint now answers with just one file, empty.ovpn, which the splash cannot
        // start.
        env.data.put("surf-splash", env.posts("empty.ovpn"));
        ShadowVpnService.setPrepareResult(null);
        VpnSplash splash = Robolectric.buildActivity(VpnSplash.class, new Intent(PotatoTestSupport.app(), VpnSplash.class)).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the policy is accepted, the unusable file is deleted and the splash finishes
        // instead of connecting.
        assertFalse(new File(Utils.getParentFolder(splash), "empty.ovpn").exists());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashFinishesWithoutNetworkCredentialsDataOrQuota() throws Exception {
        Intent intent = new Intent(PotatoTestSupport.app(), VpnSplash.class);

        // daily quota at the limit, also when shown in GB: nothing is loaded
        TotalTraffic.limitInMB = 500;
        // 500 equals the limit and 1500 exceeds it; in both cases the splash is already finishing
        // when setup() returns.
        PotatoTestSupport.usedToday(500);
        assertTrue(Robolectric.buildActivity(VpnSplash.class, intent).setup().get().isFinishing());
        PotatoTestSupport.usedToday(1500);
        assertTrue(Robolectric.buildActivity(VpnSplash.class, intent).setup().get().isFinishing());
        idle();
        assertTrue(DataManager.isLoadingCredentialDataFail());
        PotatoTestSupport.usedToday(499);
        // One below the limit, the splash stays open and goes on to show its dialog.
        VpnSplash below = Robolectric.buildActivity(VpnSplash.class, intent).setup().get();
        assertFalse(below.isFinishing());
        // totalUsed is kept in bytes: 499 × 1024 × 1024 = 523,239,424, which still fits in an int
        // and is compared within 0.5.
        assertEquals(499 * 1024 * 1024, TotalTraffic.totalUsed, 0.5);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        // the data endpoint fails
        PotatoTestSupport.resetModule();
        // Without a surf-splash answer the data request fails; the splash finishes some time after
        // setup(), hence waitFor rather than an assert.
        env.data.remove("surf-splash");
        VpnSplash noData = Robolectric.buildActivity(VpnSplash.class, intent).setup().get();
        waitFor(noData::isFinishing);

        // no credential collection
        PotatoTestSupport.resetModule();
        // Deleting the credential collection's stored document leaves no credentials, and the
        // splash again finishes asynchronously.
        new File(env.firebase, "firestore/credential/main.json").delete();
        VpnSplash noCredential = Robolectric.buildActivity(VpnSplash.class, intent).setup().get();
        waitFor(noCredential::isFinishing);

        // no network: nothing is asked for
        PotatoTestSupport.offline();
        // The request count is taken before this splash, so an equal count after idle() shows the
        // offline splash sent nothing; it finishes during setup() itself.
        int asked = env.requests.size();
        assertTrue(Robolectric.buildActivity(VpnSplash.class, intent).setup().get().isFinishing());
        idle();
        assertEquals(asked, env.requests.size());
    }
}
