/*
 * Exercises the limit service's polling of traffic against the limit, the network check on a
 * Wi-Fi-only device, the loading and refreshing of server folders, the all-servers list when data
 * is bad or missing, random file choice, and the credential selection flag. Each test gets a fresh
 * PotatoTestSupport in a temporary folder, which resets the module's static state and serves the
 * fixture data. The error listeners are then bound again so that errors holds only this test's
 * messages. Background work is driven by running the main looper, either for a span of simulated
 * time, until idle, or through waitFor until a condition holds. TotalTraffic.limitInMB and
 * totalUsed are static fields shared with the service under test, so they are set before the
 * service starts or between looper runs.
 */
package com.ralmerio.potato_lib;

import static com.ralmerio.potato_lib.PotatoTestSupport.app;
import static com.ralmerio.potato_lib.PotatoTestSupport.idle;
import static com.ralmerio.potato_lib.PotatoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.utils.LimitService;
import de.blinkt.openvpn.utils.TotalTraffic;

/** The limit service, and the data rules the VPN screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LimitAndRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private PotatoTestSupport env;
    /**
     * Filled by the listeners bound in listen(), in arrival order: online data errors by their
     * message, and every credential error as the fixed text "credential".
     */
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        env = new PotatoTestSupport(temp.newFolder());
        // Runs after the constructor because its resetModule nulls DataManager's non-final static
        // object fields.
        listen();
    }

    private void listen() {
        // Cleared here so that rebinding after a resetModule inside a test also starts an empty
        // list.
        errors.clear();
        DataManager.setOnlineDataGetError(e -> errors.add(e.getMessage()));
        DataManager.setOnCredentialError(e -> errors.add("credential"));
    }

    @After
    public void tearDown() throws Exception {
        env.close();
    }

    @Test
    public void limitServiceStopsTheTunnelAtTheLimitAndPollsBelowIt() throws Exception {
        OpenVpnApi.startVpn(app(), "client\n", "Protected", "u", "p");
        idle();
        // Without a running engine the service stops at once, as the last case shows, so this must
        // be set before the service starts.
        PotatoTestSupport.engineRunning(true);
        TotalTraffic.limitInMB = 10;
        // totalUsed is in bytes: 9.5 MB is 9,961,472 bytes, under the 10 MB limit of 10,485,760,
        // so polling must leave the tunnel up.
        TotalTraffic.totalUsed = 9.5 * 1024 * 1024;
        LimitService service = Robolectric.buildService(LimitService.class, new Intent(app(), LimitService.class))
                .create().startCommand(0, 1).get();
        // Three simulated seconds give the service time to poll; the tunnel stays connected and
        // the service keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("CONNECTED", OpenVPNService.getStatus());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Exactly 10 MB reaches the limit; the test expects the next poll within one simulated
        // second to disconnect and stop the service.
        TotalTraffic.totalUsed = 10 * 1024 * 1024;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("DISCONNECTED", OpenVPNService.getStatus());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // a usage shown in GB counts too
        OpenVpnApi.startVpn(app(), "client\n", "Protected", "u", "p");
        idle();
        TotalTraffic.limitInMB = 1000;
        // 1.5 GB is 1536 MB against a 1000 MB limit, so a fresh service must disconnect on its
        // first check.
        TotalTraffic.totalUsed = 1.5 * 1024 * 1024 * 1024;
        Robolectric.buildService(LimitService.class).create().startCommand(0, 2);
        idle();
        assertEquals("DISCONNECTED", OpenVPNService.getStatus());

        // a service stopped from outside polls no more
        OpenVpnApi.startVpn(app(), "client\n", "Protected", "u", "p");
        TotalTraffic.totalUsed = 0;
        // Started under the limit and destroyed before usage passes it, so only a poll that
        // outlived destroy could disconnect.
        ServiceController<LimitService> polling = Robolectric.buildService(LimitService.class).create().startCommand(0, 3);
        idle();
        polling.destroy();
        // 2000 MB is over the 1000 MB limit still in force, so the tunnel being connected two
        // seconds later shows the polling has ended.
        TotalTraffic.totalUsed = 2000.0 * 1024 * 1024;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("CONNECTED", OpenVPNService.getStatus());

        // no engine running: the service stops at once
        PotatoTestSupport.engineRunning(false);
        // engineRunning(false) empties the running-services list the service checks.
        service = Robolectric.buildService(LimitService.class).create().startCommand(0, 4).get();
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aWifiOnlyDeviceHasNoMobileNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry is what a device without a mobile radio reports; checkNetwork must
        // cope with it and still report the Wi-Fi connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(DataManager.checkNetwork(app()));
    }

    /** "data_down" waits for every folder; a cached file over ten minutes old is fetched again. */
    @Test
    public void allServersAreAnnouncedWhenEveryFolderIsDownAndOldFilesAreFetchedAgain() throws Exception {
        DataManager.getData(app(), false);
        // Runs main-looper tasks one by one, at most 1000, until a "data_down" broadcast has been
        // sent.
        for (int i = 0; i < 1000 && !shadowOf((Application) app()).getBroadcastIntents().stream()
                .anyMatch(sent -> "data_down".equals(sent.getAction())); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Counts match the fixture: Germany holds de1.ovpn and USA holds us1.ovpn and us2.ovpn.
        assertEquals(1, DataManager.getAllServerMap().get("Germany").size());
        assertEquals(2, DataManager.getAllServerMap().get("USA").size());

        File cached = new File(Utils.getParentFolder(app()), "Germany/de1.ovpn");
        // 33 characters against the fixture's original 28, so a matching length shows the new text
        // arrived.
        String fresh = "client\nremote fresh.example 1194\n";
        env.write("storage/Germany/de1.ovpn", fresh);
        // Backdated 11 minutes, past the ten-minute age after which a cached file is fetched
        // again.
        cached.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
        DataManager.getAllServersFile(app());
        waitFor(() -> cached.length() == fresh.length());
    }

    private void loadCredentials() throws Exception {
        DataManager.getData(app(), false);
        // resetModule leaves loadingCredentialDataFail true, so false means the load succeeded; an
        // error ends the wait too.
        waitFor(() -> !DataManager.isLoadingCredentialDataFail() || !errors.isEmpty());
    }

    @Test
    public void badJsonKeepsTheOldListAndNoDataIsReported() throws Exception {
        loadCredentials();
        DataManager.getAllServers(app());
        // A copy, so that later comparisons are against the list as it was before the bad data.
        List<String> files = new ArrayList<>(DataManager.getAllServerFiles());
        assertEquals(2, files.size());

        // "items" in place of "posts" is bad data: the old list stays and exactly one error is
        // reported.
        env.data.put("surf-all", "{\"data\":{\"items\":[]}}");
        DataManager.getAllServers(app());
        assertEquals(files, DataManager.getAllServerFiles());
        assertEquals(1, errors.size());

        // With the entry gone the mock endpoint answers 500 for this package, which is expected to
        // report "No DATA".
        env.data.remove("surf-all");
        DataManager.getAllServers(app());
        assertEquals(files, DataManager.getAllServerFiles());
        assertTrue(errors.contains("No DATA"));
    }

    @Test
    public void chooseRandomFileNeedsNetworkAndFiles() throws Exception {
        // An empty list and a null list both give an empty name and each report "null list", hence
        // two copies.
        assertEquals("", DataManager.chooseRandomFile(new ArrayList<>(), app()));
        assertEquals("", DataManager.chooseRandomFile(null, app()));
        assertEquals(Collections.nCopies(2, "null list"), errors);

        String url = env.server.url("/files/a/b/c.ovpn").toString();
        // The chosen file is fetched by GET and named by the last segment of its URL.
        assertEquals("c.ovpn", DataManager.chooseRandomFile(Collections.singletonList(url), app()));
        assertTrue(env.requests.contains("GET /files/a/b/c.ovpn"));

        // offline() clears the active network and marks mobile and Wi-Fi disconnected, so the
        // third error is "no network".
        PotatoTestSupport.offline();
        assertEquals("", DataManager.chooseRandomFile(Collections.singletonList(url), app()));
        assertEquals("no network", errors.get(2));
    }

    @Test
    public void credentialFlagChoosesTheKeySet() throws Exception {
        // A selectionFlag of "1", even as a string, picks the IpVanish user, password and splash
        // folder; that folder's data lists ip1.ovpn.
        env.write("firestore/credential/main.json", "{\"selectionFlag\":\"1\",\"username\":\"surf-user\",\"pass\":\"surf-pass\","
                + "\"IpVanishUser\":\"ip-user\",\"IpVanishPass\":\"ip-pass\",\"IpVanishSplashFolder\":\"ip-splash\"}");
        loadCredentials();
        assertEquals("ip-user", DataManager.getUSERNAME());
        assertEquals("ip-pass", DataManager.getPASSWORD());
        DataManager.getSplashData(app());
        assertTrue(env.requests.contains("POST ip-splash"));
        assertEquals("ip1.ovpn", DataManager.getSelectedSplash());

        for (String document : new String[]{"{\"selectionFlag\":\"one\",\"IpVanishUser\":\"u\"}",
                "{\"username\":\"u\",\"pass\":\"p\"}", "{\"selectionFlag\":0}"}) {
            // The module is reset and the listeners bound again so each document is loaded from
            // scratch with its own error list.
            PotatoTestSupport.resetModule();
            listen();
            env.write("firestore/credential/main.json", document);
            loadCredentials();
            assertTrue(DataManager.isLoadingCredentialDataFail());
            // Exactly one credential error per failed document.
            assertEquals(Collections.singletonList("credential"), errors);
        }
    }
}
