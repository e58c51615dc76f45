/*
 * Walks the screens that follow the start activity under Robolectric: the timed splash, splash
 * main and its permission request, the menu and its links, the exit chain, settings and its VPN
 * row, and the app open ad shown when the process comes back to the foreground. Most tests get
 * there through openSplashMain, which launches the start activity offline so it skips straight to
 * splash main. Each later screen is then built from the intent the previous one started. Shared
 * statics are reset before and after each test through StartFlowTest, and tests steer the screens
 * by changing network state, those statics and the "daily_quota" preferences.
 */
package com.briribex.musicbeatmaker;

import static com.briribex.musicbeatmaker.StartFlowTest.assertOpens;
import static com.briribex.musicbeatmaker.StartFlowTest.idle;
import static com.briribex.musicbeatmaker.StartFlowTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bradaza.hydraclient.activity.ActivityConnectionDetails;
import com.briribex.musicbeatmaker.Activity.CNX_Home_Activity;
import com.briribex.musicbeatmaker.Splashes.CNX_Exit_Activity;
import com.briribex.musicbeatmaker.Splashes.CNX_Exit_Activity2;
import com.briribex.musicbeatmaker.Splashes.CNX_Main2Activity;
import com.briribex.musicbeatmaker.Splashes.CNX_MainActivity;
import com.briribex.musicbeatmaker.Splashes.CNX_SplashActivity;
import com.briribex.musicbeatmaker.Splashes.Constants.CNX_Static_Class;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.ralmerio.potato_lib.Activities.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import de.blinkt.openvpn.utils.TotalTraffic;
import de.blinkt.openvpn.utils.UStats;

/** Splash, splash main, menu, exit screens, home's back, settings and the app open ad on return. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * The permissions splash main is expected to request. They are compared as sets, so order
     * doesn't matter, and granting all of them stops the request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE, Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_WIFI_STATE};
    private MyApplication app;
    /**
     * Captured in setUp, before any test goes offline, so the online state can be restored later.
     */
    private NetworkInfo online;

    @Before
    public void setUp() {
        StartFlowTest.resetStatics();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        online = StartFlowTest.connectivity(app).getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        StartFlowTest.resetStatics();
    }

    @Test
    public void splashOpensSplashMainAfterSixSecondsWhichAsksForMissingPermissions() {
        Activity splash = Robolectric.buildActivity(CNX_SplashActivity.class).setup().get();
        // The splash has opened nothing at 5.9 s. By 6.1 s it has opened splash main and is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CNX_MainActivity.class.getName(), next.getComponent().getClassName());

        // Built first with nothing granted, so splash main asks for all eight permissions with
        // request code 10.
        Activity main = Robolectric.buildActivity(CNX_MainActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(10, asked.requestCode);
        assertEquals(new HashSet<>(Arrays.asList(PERMISSIONS)), new HashSet<>(Arrays.asList(asked.requestedPermissions)));

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Rebuilt after granting, so this instance has nothing to ask for.
        main = Robolectric.buildActivity(CNX_MainActivity.class, next).setup().get();
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void menuStartOpensHomeWhoseBackClosesIt() {
        Activity menu = openMenu();
        // Start finishes the menu and opens home.
        menu.findViewById(R.id.start_btn).performClick();
        assertTrue(menu.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(CNX_Home_Activity.class.getName(), home.getComponent().getClassName());

        Activity homeScreen = Robolectric.buildActivity(CNX_Home_Activity.class, home).setup().get();
        // Home's back only finishes it. No new screen is started.
        homeScreen.findViewById(R.id.back).performClick();
        assertTrue(homeScreen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuMoreAndRateOpenTheStoreLinksOnlyWhenOnline() {
        Activity menu = openMenu();
        // More and rate open ACTION_VIEW with the links held in CNX_Static_Class.
        menu.findViewById(R.id.more_btn).performClick();
        assertViews(CNX_Static_Class.acclink);
        menu.findViewById(R.id.rate_btn).performClick();
        assertViews(CNX_Static_Class.applink);

        // Offline, rate shows a toast instead of opening the link.
        offline(app);
        menu.findViewById(R.id.rate_btn).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());

        // The menu's back goes to splash main.
        menu.onBackPressed();
        assertOpens(CNX_MainActivity.class);
    }

    @Test
    public void backFromSplashMainLeadsThroughTheExitListToTheConfirmationWhoseNoReturns() {
        Activity main = openSplashMain();
        // Back on splash main opens the exit list, and back on the list finishes it and opens the
        // confirmation screen.
        main.onBackPressed();
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(CNX_Exit_Activity.class.getName(), exit.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(CNX_Exit_Activity.class, exit).setup().get();
        list.onBackPressed();
        assertTrue(list.isFinishing());
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(CNX_Exit_Activity2.class.getName(), confirm.getComponent().getClassName());

        Activity ask = Robolectric.buildActivity(CNX_Exit_Activity2.class, confirm).setup().get();
        // Back on the confirmation screen keeps its exit panel showing instead of leaving. Only No
        // closes it and returns to splash main.
        ask.onBackPressed();
        assertEquals(View.VISIBLE, ask.findViewById(R.id.exit_lin).getVisibility());
        ask.findViewById(R.id.btn_exit_no).performClick();
        assertTrue(ask.isFinishing());
        assertOpens(CNX_MainActivity.class);
    }

    @Test
    public void menuSettingsRateShareAndPrivacyPolicy() {
        Activity settings = openSettings(openMenu());
        // Rate from settings uses a market URI built from the package name.
        settings.findViewById(R.id.rateapp).performClick();
        assertViews("market://details?id=com.briribex.musicbeatmaker");

        settings.findViewById(R.id.shareapp).performClick();
        // Share wraps an ACTION_SEND intent in a chooser, so the send intent is read from the
        // chooser's EXTRA_INTENT. Its text holds the store details link followed by a newline.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.briribex.musicbeatmaker\n"));

        // The policy screen loads the privacy_link string into its web view.
        settings.findViewById(R.id.policy).performClick();
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(CNX_PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(CNX_PrivacyPolicyActivity.class, policy).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(app.getString(R.string.privacy_link), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsVpnRowShowsOnlyForAMatchWithTheButtonOn() {
        Activity menu = openMenu();
        // Each pair is {hasMatch, showvpnbutton}. Only {true, true} shows the row.
        boolean[][] cases = {{false, true}, {true, false}, {true, true}};
        for (boolean[] c : cases) {
            CNX_Start_Activity.hasMatch = c[0];
            CNX_Start_Activity.showvpnbutton = c[1];
            // A fresh settings screen is built for each case, after the flags are set.
            Activity settings = openSettings(menu);
            int expected = c[0] && c[1] ? View.VISIBLE : View.GONE;
            assertEquals(expected, settings.findViewById(R.id.vpn).getVisibility());
        }
    }

    @Test
    public void settingsVpnRowRoutesByConnectivityModuleAndDailyQuota() {
        Activity menu = openMenu();
        // These ids are passed on as extras to the connection details screen.
        CNX_Start_Activity.native_lib = "native-7";
        CNX_Start_Activity.lib_full_id = "full-7";
        Activity settings = openSettings(menu);
        View vpn = settings.findViewById(R.id.vpn);

        // Offline, the row shows a toast and opens nothing. The saved online info is put back
        // afterwards.
        offline(app);
        vpn.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        shadowOf(StartFlowTest.connectivity(app)).setActiveNetworkInfo(online);

        // hydraactive is still true from the reset, so the row opens ActivityConnectionDetails.
        vpn.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityConnectionDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("native-7", details.getStringExtra("NativeVpnid"));
        assertEquals("full-7", details.getStringExtra("fullscreen_Vpn"));

        // With hydraactive false, the row opens Main instead, subject to the daily quota set
        // below.
        CNX_Start_Activity.hydraactive = false;
        vpn.performClick();
        assertOpens(Main.class);
        // Limit 1.5 MB: 1 MiB used (1048576 bytes) is under it and opens Main, while 2 MiB used is
        // over it and shows the limit toast.
        TotalTraffic.limitInMB = 1.5;
        quota(1024 * 1024);
        vpn.performClick();
        assertOpens(Main.class);
        quota(2 * 1024 * 1024);
        vpn.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Daily data limit exceeded", ShadowToast.getTextOfLatestToast());
        // Cleared so the next toast check can't pass on the previous toast.
        ShadowToast.reset();
        quota(3L * 1024 * 1024 * 1024); // shown as GB
        vpn.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Daily data limit exceeded", ShadowToast.getTextOfLatestToast());
        // With a limit of 0, even 2048 bytes of use does not block opening Main.
        TotalTraffic.limitInMB = 0;
        quota(2048);
        vpn.performClick();
        assertOpens(Main.class);
    }

    @Test
    public void returnToForegroundShowsALoadedAppOpenAdOverTheCurrentScreenOutsideTheSplashOrLoadsOne() {
        // Offline, so the launch goes straight to splash main and any ad load fails.
        offline(app);
        launch();
        idle();
        // A hand-made loaded ad. A foreground return while the start screen is current does not
        // show it.
        ShownAd ad = new ShownAd();
        app.appOpenAdManager.appOpenAd = ad;
        backgroundThenForeground();
        assertNull(ad.over);

        // Building splash main also uses up the start intent that the offline launch queued.
        Activity main = Robolectric.buildActivity(CNX_MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // While an interstitial counts as loaded, the app open ad is held back.
        CNX_Start_Activity.interstitialloaded = true;
        backgroundThenForeground();
        assertNull(ad.over);

        CNX_Start_Activity.interstitialloaded = false;
        backgroundThenForeground();
        // Otherwise the ad is shown over the current screen, splash main.
        assertSame(main, ad.over);
        // Closing it clears the manager's ad. The follow-up load fails offline, and the failure
        // flag is set.
        ad.closed.onAppOpenAdClosed();
        assertNull(app.appOpenAdManager.appOpenAd);
        idle();
        assertTrue(app.appOpenAdManager.isFaildLoadingAd());
        backgroundThenForeground();
        assertFalse(app.appOpenAdManager.isFaildLoadingAd()); // after a failed load, a new one is under way
    }

    /** The process lifecycle's own events, as the system sends them when the app leaves and comes back. */
    private static void backgroundThenForeground() {
        // ON_STOP first drops the state to CREATED, so the following ON_START is a real state
        // change that observers receive. The registry sends the events in between, such as
        // ON_PAUSE, itself.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    /**
     * Records the activity and callback instead of showing anything. Once it is set on the
     * manager, the test can see where the ad was shown and close it by hand.
     */
    private static class ShownAd extends AppOpenAd {
        Activity over;
        AppOpenAdPresentationCallback closed;

        @Override
        public void show(Activity activity, AppOpenAdPresentationCallback callback) {
            over = activity;
            closed = callback;
        }
    }

    /**
     * Today's usage in bytes, stored as a string under UStats' date key. commit is synchronous, so
     * the next click reads the new value.
     */
    private void quota(long bytes) {
        app.getSharedPreferences("daily_quota", Context.MODE_PRIVATE).edit()
                .putString(UStats.getHumanDate(), String.valueOf(bytes)).commit();
    }

    private void assertViews(String url) {
        // Takes the next started activity off the queue and checks it views exactly this URI.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
    }

    /**
     * The same launcher start as StartFlowTest.launch, without keeping a controller.
     */
    private Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(CNX_Start_Activity.class, launch).setup().get();
    }

    /** An offline start goes straight to the splash main screen once the splash ad fails. */
    private Activity openSplashMain() {
        // Granted first so that splash main opens without asking for permissions.
        shadowOf(app).grantPermissions(PERMISSIONS);
        offline(app);
        launch();
        idle();
        // Back online once the start screen has moved on, so later screens see a network.
        shadowOf(StartFlowTest.connectivity(app)).setActiveNetworkInfo(online);
        Intent main = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CNX_MainActivity.class, main).setup().get();
    }

    private Activity openMenu() {
        // Splash main's start button opens the menu, CNX_Main2Activity.
        openSplashMain().findViewById(R.id.start).performClick();
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(CNX_Main2Activity.class.getName(), menu.getComponent().getClassName());
        return Robolectric.buildActivity(CNX_Main2Activity.class, menu).setup().get();
    }

    private Activity openSettings(Activity menu) {
        // The menu's settings button opens SettingActivity.
        menu.findViewById(R.id.setting_btn).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
    }
}
