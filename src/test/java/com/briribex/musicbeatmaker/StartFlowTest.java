/*
 * Drives the start activity under Robolectric against a local mock HTTP server that serves its
 * config, then checks which screen opens next and which shared statics and preferences the config
 * left behind. setUp resets those statics, sets the SIM country and points the "config.url" system
 * property at the server before any launch, and tearDown undoes all three, so each test begins
 * from the same state. Every config body goes through start(), which launches the activity and
 * polls until the server has seen a new request and the screen has reacted: it opened an activity,
 * showed the consent dialog, or is waiting on a failed app open ad. The static helpers at the end
 * are also used by StartScreensTest.
 */
package com.briribex.musicbeatmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bradaza.hydraclient.StartApplication;
import com.bradaza.hydraclient.activity.ActivityConnectVpn;
import com.briribex.musicbeatmaker.Splashes.CNX_MainActivity;
import com.ralmerio.potato_lib.Activities.VpnSplash;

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

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import de.blinkt.openvpn.utils.TotalTraffic;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The start screen: config fetch, VPN routing, consent, splash ad or app open wait, splash main. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private MyApplication app;
    /**
     * Kept so a test can drive the most recently launched start screen through the rest of its
     * lifecycle, as the back-press case does with pause, stop and destroy.
     */
    private ActivityController<CNX_Start_Activity> controller;

    @Before
    public void setUp() throws Exception {
        // The statics are not tied to a test instance, so values written by an earlier test's
        // config would otherwise leak into this one.
        resetStatics();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // "us" is the default country: no consent dialog and not in the country lists used below.
        // Tests that need another country call sim again.
        sim(app, "us");
        // The server must be started before url() is read. The property is set before any launch,
        // so the first config request goes to this server.
        server.start();
        System.setProperty("config.url", server.url("/config.txt").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("config.url");
        resetStatics();
    }

    @Test
    public void startFetchesConfigCachesItAndOpensSplashMainAlsoOnAnErrorAnswerOrOffline() throws Exception {
        // Entries are separated by '#', and each key is separated from its value by '$'. Here
        // d_limit 500 becomes a traffic limit of 500.0 MB.
        CNX_Start_Activity start = start("banner_home$ban-1#splash_interstitial$full-1#pubid$pub-1#d_limit$500");
        assertEquals("/config.txt", server.takeRequest().getPath());
        assertEquals("ban-1", CNX_Start_Activity.banner);
        assertEquals("full-1", CNX_Start_Activity.fullscreen);
        // The answer is also cached in the "bdcPref" preferences, and the 404 case below relies on
        // that cache.
        SharedPreferences cache = app.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        assertEquals("ban-1", cache.getString("banner", null));
        assertEquals("pub-1", cache.getString("pubid", null));
        assertEquals(500.0, TotalTraffic.limitInMB, 0);
        // No dialog at all, because a "us" SIM gets no consent question.
        assertNull(ShadowDialog.getLatestDialog());
        assertOpens(CNX_MainActivity.class);
        assertTrue(start.isFinishing());
        assertNotNull(CNX_Help.interstitialAd);

        // The banner is set back to its reset value. The 404 answer then brings back "ban-1", so
        // an error answer restores the cached config.
        CNX_Start_Activity.banner = "11";
        start(new MockResponse().setResponseCode(404));
        assertEquals("ban-1", CNX_Start_Activity.banner);
        assertOpens(CNX_MainActivity.class);

        // Offline, start() can't be used because it waits for a new request that never comes. So
        // the launch is idled directly, the request count stays at 2 (one per earlier launch), and
        // splash main still opens.
        offline(app);
        start = launch();
        idle();
        assertEquals(2, server.getRequestCount());
        assertOpens(CNX_MainActivity.class);
    }

    @Test
    public void showitZeroOpensTheHydraOrOpenVpnScreenAndGoesOnAfterIt() throws Exception {
        // Cleared so the next assertion shows that the activeone$true launch created the SDK.
        StartApplication.unifiedSDK = null;
        // With showit 0, activeone true picks ActivityConnectVpn and false picks VpnSplash.
        CNX_Start_Activity start = start("showit$0#activeone$true");
        assertVpnScreen(start, ActivityConnectVpn.class);
        assertNotNull(StartApplication.unifiedSDK);

        start = start("showit$0#activeone$false");
        assertVpnScreen(start, VpnSplash.class);
    }

    @Test
    public void countryListSendsListedSimCountriesToTheVpnScreenAndOnfromlistFalseTurnsItRound() throws Exception {
        // showit 1 with a country list: the "pk" SIM is listed, so hasMatch is set and the VPN
        // screen opens.
        sim(app, "pk");
        CNX_Start_Activity start = start("showit$1#countryList$in,pk");
        assertVpnScreen(start, ActivityConnectVpn.class);
        assertTrue(CNX_Start_Activity.hasMatch);

        // A "us" SIM is not in "in,pk", so there is no match and the flow goes straight to splash
        // main.
        sim(app, "us");
        start("showit$1#countryList$in,pk");
        assertFalse(CNX_Start_Activity.hasMatch);
        assertOpens(CNX_MainActivity.class);

        // onfromlist$false reverses the rule, so the unlisted "us" SIM now gets the VPN screen.
        start = start("showit$1#countryList$in,pk#onfromlist$false");
        assertVpnScreen(start, ActivityConnectVpn.class);
    }

    @Test
    public void appOpenSplashWaitsForTheAppOpenAdAndMovesOnOnceItsLoadFailed() throws Exception {
        // A value of 1 puts the splash into waiting for the app open ad, which fails to load here.
        // That counts one load in adlods and opens nothing yet.
        start("appopen_fullscreen_on_splash$1");
        assertTrue(app.appOpenAdManager.isFaildLoadingAd());
        assertEquals(1, CNX_Start_Activity.adlods);
        assertNull(shadowOf(app).peekNextStartedActivity());
        // the first two ticks (31 s and 30 s left) never leave the splash
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        // At 2000 ms in total, the next tick sees the failed load and opens splash main, and
        // fisttimesplash is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertOpens(CNX_MainActivity.class);
        assertFalse(CNX_Start_Activity.fisttimesplash);

        // a splash closed while it waits opens nothing later
        CNX_Start_Activity left = start("appopen_fullscreen_on_splash$1");
        // Back and destroy while waiting. Three seconds of further ticks must not start any
        // activity.
        left.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void configTokensFollowTheirOwnRules() throws Exception {
        // A preset value, so the unparsable "abc" limit can be shown to leave it untouched.
        TotalTraffic.limitInMB = 123;
        // Malformed tokens ("x$y", "nosuch", "banner_home" with no value, "pubid$" with an empty
        // value) are skipped without error. The banner keeps its reset value and parsing goes on
        // to the later tokens.
        start("x$y#nosuch#banner_home#pubid$#showpopup$0#showlibbutton$0#homeactivity$TRUE#vnactivity$false"
                + "#checkeverytime$false#onfromlist$true#d_limit$abc#country$ Germany #crid$7");
        assertEquals("11", CNX_Start_Activity.banner);
        // showpopup$0 and showlibbutton$0 both turn their flags on. vnactivity is the key that
        // sets vpnactivity.
        assertTrue(CNX_Start_Activity.showpopup);
        assertTrue(CNX_Start_Activity.showvpnbutton);
        assertTrue(CNX_Start_Activity.homeactivity);
        assertFalse(CNX_Start_Activity.vpnactivity);
        // checkeverytime is written both to StartApplication and to the saved "bdcPref"
        // preferences.
        assertFalse(StartApplication.checkeverytime);
        assertFalse(app.getSharedPreferences("bdcPref", Context.MODE_PRIVATE).getBoolean("checkeverytime", true));
        assertTrue(CNX_Start_Activity.onfromlist);
        // "abc" is not a number, so the limit stays 123.
        assertEquals(123, TotalTraffic.limitInMB, 0);
        // The spaces around " Germany " are trimmed, and the same value fills country and
        // country_inside. crid goes to tempv.
        assertEquals("Germany", StartApplication.country);
        assertEquals("Germany", StartApplication.country_inside);
        assertEquals("7", StartApplication.tempv);

        start("showpopup$true#showlibbutton$1#homeactivity$0#appopen_fullscreen_on_splash$0#onfromlist$false#checkeverytime$true");
        // Here "true" and "1" turn showpopup and showvpnbutton off, the reverse of the "0" case
        // above.
        assertFalse(CNX_Start_Activity.showpopup);
        assertFalse(CNX_Start_Activity.showvpnbutton);
        assertFalse(CNX_Start_Activity.homeactivity);
        // appopen_fullscreen_on_splash$0 sets the flag true and no app open ad load is counted, so
        // the splash does not wait for one.
        assertTrue(CNX_Start_Activity.appopen_fullscreen_on_splash);
        assertEquals(0, CNX_Start_Activity.adlods);
        assertTrue(CNX_Start_Activity.onfromlist);
    }

    @Test
    public void consentIsAskedOnceInsideTheEeaAndTheFlowGoesOnAfterTheAnswer() throws Exception {
        // A "de" SIM is inside the EEA, so the consent dialog appears and holds the flow until it
        // is answered.
        sim(app, "de");
        start("banner_home$b");
        AlertDialog dialog = ConsentSDK.Builder.dialog;
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The negative answer leads to non-personalised ad requests, marked by "npa" = "1" in the
        // network extras.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertOpens(CNX_MainActivity.class);
        assertEquals("1", ConsentSDK.getAdRequest(app).getNetworkExtrasBundle().getString("npa"));

        // The shown-dialog list grows over the whole test. It still holds one dialog after a
        // second launch, so the answer was remembered and not asked again.
        start("banner_home$b");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertOpens(CNX_MainActivity.class);
    }

    private void assertVpnScreen(CNX_Start_Activity start, Class<?> screen) {
        // The start screen opens the VPN screen for a result, with request code 505.
        ShadowActivity.IntentForResult vpn = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(screen.getName(), vpn.intent.getComponent().getClassName());
        assertEquals(505, vpn.requestCode);
        // The for-result start is also queued on the application, so clearing it lets assertOpens
        // see only what the result leads to.
        shadowOf(app).clearNextStartedActivities();
        // Even a cancelled VPN screen leads on to splash main and finishes the start screen.
        shadowOf(start).receiveResult(vpn.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertOpens(CNX_MainActivity.class);
        assertTrue(start.isFinishing());
    }

    /** Launches the app with the config server's answer, and waits until the start screen acts on it. */
    private CNX_Start_Activity start(String body) throws Exception {
        return start(new MockResponse().setBody(body));
    }

    /**
     * The answer is queued before launch so the first request gets it. The request count is taken
     * first so that only a request from this launch satisfies the wait.
     */
    private CNX_Start_Activity start(MockResponse answer) throws Exception {
        server.enqueue(answer);
        shadowOf(app).clearNextStartedActivities();
        int requests = server.getRequestCount();
        CNX_Start_Activity start = launch();
        // The config comes over a real local socket, outside the paused main looper, so the wait
        // is in wall-clock time. It allows up to 10 s and sleeps 10 ms between idles.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            boolean asked = ConsentSDK.Builder.dialog != null && ConsentSDK.Builder.dialog.isShowing();
            // A false appopen_fullscreen_on_splash is the waiting mode, as the 124 case shows.
            // Together with a running timer and a failed load, it means the splash is waiting and
            // nothing opens yet.
            boolean waiting = !CNX_Start_Activity.appopen_fullscreen_on_splash && start.newtimer != null
                    && app.appOpenAdManager.isFaildLoadingAd();
            if (server.getRequestCount() > requests && (shadowOf(app).peekNextStartedActivity() != null || asked || waiting)) {
                return start;
            }
            Thread.sleep(10);
        }
        // fail throws, so the return below only satisfies the method's return type.
        fail("the start screen did not act on its config");
        return null;
    }

    private CNX_Start_Activity launch() {
        // The package's launcher intent, so the activity starts with the same intent a launcher
        // would send. setup() runs it up to resumed and visible.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(CNX_Start_Activity.class, launch).setup();
        return controller.get();
    }

    static void idle() {
        // Runs only the tasks already due on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertOpens(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call checks and uses up
        // one start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static void offline(Context context) {
        // No active network info makes the device read as offline. StartScreensTest saves the
        // original info so it can restore it.
        shadowOf(connectivity(context)).setActiveNetworkInfo(null);
    }

    static void sim(Context context, String country) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    /** Puts back the shared statics that the start screen's config sets. */
    static void resetStatics() {
        // "11" is the banner value that the malformed-token case expects to see unchanged.
        CNX_Start_Activity.banner = CNX_Start_Activity.fullscreen = CNX_Start_Activity.pubid = "11";
        CNX_Start_Activity.appopen = CNX_Start_Activity.native_lib = CNX_Start_Activity.lib_full_id = "11";
        CNX_Start_Activity.showvpn = CNX_Start_Activity.hasMatch = CNX_Start_Activity.showvpnbutton = false;
        CNX_Start_Activity.showpopup = CNX_Start_Activity.interstitialloaded = false;
        CNX_Start_Activity.hydraactive = CNX_Start_Activity.onfromlist = CNX_Start_Activity.homeactivity = true;
        CNX_Start_Activity.vpnactivity = CNX_Start_Activity.appopen_fullscreen_on_splash = true;
        CNX_Start_Activity.fisttimesplash = true;
        CNX_Start_Activity.countryList = " ";
        CNX_Start_Activity.adlods = 0;
        StartApplication.checkeverytime = true;
        StartApplication.country = StartApplication.country_inside = "United States";
        StartApplication.tempv = "";
        StartApplication.tempv2 = "YOUR_CARRIER_ID";
        // No daily traffic limit unless a test sets one.
        TotalTraffic.limitInMB = Double.MAX_VALUE;
        CNX_Help.interstitialAd = null;
        // Without this, start() could see a previous test's consent dialog as showing.
        ConsentSDK.Builder.dialog = null;
        MyApplication.needToShow = true;
    }
}
