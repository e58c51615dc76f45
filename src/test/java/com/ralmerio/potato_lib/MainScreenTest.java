/*
 * Drives Main, ServerList and SelectCountry under Robolectric against the fixture from
 * PotatoTestSupport: connecting and disconnecting, the daily quota, a server whose config is
 * empty, the folder and server lists, and refresh throttling. openMain builds Main and waits until
 * its background loads have filled two files and two folders. openServerList goes through Main's
 * top bar and pauses and stops Main before building the list screen from the started intent.
 * openFolder taps a folder row and builds SelectCountry from its intent. Rows are read with
 * PotatoTestSupport.rows, which lays the RecyclerView out first. The Main controller is kept in
 * main so tests can pause, restart or resume it after leaving it.
 */
package com.ralmerio.potato_lib;

import static com.ralmerio.potato_lib.PotatoTestSupport.idle;
import static com.ralmerio.potato_lib.PotatoTestSupport.rows;
import static com.ralmerio.potato_lib.PotatoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerio.potato_lib.Activities.Main;
import com.ralmerio.potato_lib.Activities.SelectCountry;
import com.ralmerio.potato_lib.Activities.ServerList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.utils.LimitService;
import de.blinkt.openvpn.utils.TotalTraffic;

/** The OpenVPN main screen, as the settings screen opens it, and the server screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private PotatoTestSupport env;
    /**
     * Set by openMain, or directly by a test that needs other data before Main starts.
     */
    private ActivityController<Main> main;

    @Before
    public void setUp() throws Exception {
        env = new PotatoTestSupport(temp.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        env.close();
    }

    /** Main loads credentials, the all-servers files list and the "All Servers" folders. */
    private Main openMain() throws Exception {
        main = Robolectric.buildActivity(Main.class, new Intent(PotatoTestSupport.app(), Main.class)).setup();
        // Two files from "surf-all" (all1.ovpn, all2.ovpn) and two folders (Germany, USA) mean
        // credentials, files list and folders have all loaded.
        waitFor(() -> DataManager.getAllServerFiles().size() == 2 && DataManager.getAllServerMap().size() == 2);
        return main.get();
    }

    private TextView status() {
        return main.get().findViewById(R.id.txtConect);
    }

    private int image() {
        // The resource id the connect image's drawable was created from, compared with
        // R.drawable.connect and R.drawable.connected.
        return shadowOf(((ImageView) main.get().findViewById(R.id.img_connet)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectPicksAnAllServersFileAndTapAgainDisconnects() throws Exception {
        Main screen = openMain();
        assertEquals("Not Connected", status().getText().toString());
        assertTrue(env.requests.contains("POST surf-all"));

        screen.findViewById(R.id.img_connet).performClick();
        Intent[] permission = new Intent[1];
        // The first tap starts the VPN permission screen; the loop runs the looper until that
        // activity start is seen.
        waitFor(() -> (permission[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // A null prepare result means permission is already granted, so delivering RESULT_OK lets
        // the connect go ahead.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(screen).receiveResult(permission[0], Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("Connected", status().getText().toString());
        assertEquals(R.drawable.connected, image());
        // Either file may be fetched, since the file is chosen at random.
        assertTrue(env.requests.contains("GET /files/all1.ovpn") || env.requests.contains("GET /files/all2.ovpn"));
        assertTrue(PotatoTestSupport.startedServices().contains(LimitService.class.getName()));
        // The downloaded config must not remain in the parent folder under either name.
        assertFalse(new File(Utils.getParentFolder(screen), "all1.ovpn").exists() || new File(Utils.getParentFolder(screen), "all2.ovpn").exists());

        // The status text follows the "state" extra of local "connectionState" broadcasts.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("connectionState").putExtra("state", "RECONNECTING"));
        idle();
        assertEquals("Reconnecting...", status().getText().toString());

        screen.findViewById(R.id.img_connet).performClick();
        idle();
        assertEquals("Disconnect Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Not Connected", status().getText().toString());
        assertEquals(R.drawable.connect, image());
    }

    @Test
    public void dailyQuotaBlocksConnectAndClosesTheScreen() throws Exception {
        Main screen = openMain();
        TotalTraffic.limitInMB = 100;
        // 150 MB used against a 100 MB limit blocks the connect with a toast.
        PotatoTestSupport.usedToday(150);
        // The request count is kept to show below that a blocked connect fetches nothing.
        int asked = env.requests.size();
        screen.findViewById(R.id.img_connet).performClick();
        idle();
        assertEquals("Daily data limit exceeded", ShadowToast.getTextOfLatestToast());
        // Reset so the second check cannot pass on the first toast.
        ShadowToast.reset();
        // 1500 MB is about 1.46 GB, still over the 100 MB limit.
        PotatoTestSupport.usedToday(1500); // shown as GB
        screen.findViewById(R.id.img_connet).performClick();
        idle();
        assertEquals("Daily data limit exceeded", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, env.requests.size());
        assertEquals("Not Connected", OpenVPNService.getStatus());

        // Pausing and resuming with the quota used up closes Main.
        main.pause().resume();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aServerThatCannotStartClosesTheConnectingDialog() throws Exception {
        // The only listed file is empty.ovpn, which the mock server answers with an empty body, so
        // the engine cannot start.
        env.data.put("surf-all", env.posts("empty.ovpn"));
        // Permission counts as granted, so the tap connects at once with no permission screen.
        ShadowVpnService.setPrepareResult(null);
        main = Robolectric.buildActivity(Main.class, new Intent(PotatoTestSupport.app(), Main.class)).setup();
        waitFor(() -> DataManager.getAllServerFiles().size() == 1);
        main.get().findViewById(R.id.img_connet).performClick();
        waitFor(() -> "Failed to start".equals(ShadowToast.getTextOfLatestToast()));
        // The connecting dialog must be closed after the failure toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Main's top bar opens the folders; a server picked there connects through Main. */
    private ActivityController<ServerList> openServerList() throws Exception {
        openMain().findViewById(R.id.relativeTopBar).performClick();
        // The top bar starts ServerList; Main is paused and stopped as it would be behind the new
        // screen.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ServerList.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        return Robolectric.buildActivity(ServerList.class, intent).setup();
    }

    private List<String> folders(ServerList screen) {
        List<String> names = new ArrayList<>();
        rows((RecyclerView) screen.findViewById(R.id.server_recycle), names);
        return names;
    }

    /** Taps the folder row and lists the servers of the screen it opens. */
    private SelectCountry openFolder(ServerList list, int row, List<String> servers) {
        List<String> folders = new ArrayList<>();
        // The folder texts are gathered by the same layout call so the intent's "name" extra can
        // be checked against the tapped row.
        rows((RecyclerView) list.findViewById(R.id.server_recycle), folders).get(row).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(folders.get(row), intent.getStringExtra("name"));
        SelectCountry screen = Robolectric.buildActivity(SelectCountry.class, intent).setup().get();
        rows((RecyclerView) screen.findViewById(R.id.server_list_recycle), servers);
        return screen;
    }

    @Test
    public void serverFoldersThenServersThenPickConnectsThroughMain() throws Exception {
        // Permission counts as granted so picking a server connects without an activity result.
        ShadowVpnService.setPrepareResult(null);
        ServerList list = openServerList().get();
        assertEquals(Arrays.asList("Germany", "USA"), folders(list));
        // Spain gets an "All Servers" document but no Storage files, so it is listed yet empty.
        env.folder("Spain", "es"); // listed, with no Storage folder
        assertTrue(shadowOf(list).clickMenuItem(R.id.refresh_btn));
        // The fastest-server entry appears once the refresh has reloaded; the expected order is
        // the folders by name, then that entry.
        waitFor(() -> folders(list).contains(Utils.Constance.FAST_SERVER));
        assertEquals(Arrays.asList("Germany", "Spain", "USA", Utils.Constance.FAST_SERVER), folders(list));

        List<String> names = new ArrayList<>();
        // Row 3 is the fastest-server entry with its single server; row 1 is Spain, with none.
        openFolder(list, 3, names);
        assertEquals(Arrays.asList(Utils.Constance.FAST_SERVER), names);
        openFolder(list, 1, names = new ArrayList<>());
        assertEquals(Arrays.asList(), names);

        SelectCountry servers = openFolder(list, 2, names = new ArrayList<>());
        List<View> serverRows = rows((RecyclerView) servers.findViewById(R.id.server_list_recycle), new ArrayList<>());
        // Both USA rows show the folder name, and its local folder holds two files.
        assertEquals(Arrays.asList("USA", "USA"), names);
        File usa = new File(Utils.getParentFolder(servers), "USA");
        assertEquals(2, usa.list().length);

        serverRows.get(0).performClick();
        idle();
        // Picking a server closes SelectCountry, connects through Main, starts LimitService and
        // leaves one file in the USA folder.
        assertTrue(servers.isFinishing());
        assertEquals("CONNECTED", OpenVPNService.getStatus());
        assertTrue(PotatoTestSupport.startedServices().contains(LimitService.class.getName()));
        assertEquals(1, usa.list().length);
        // Main, restarted, must show the connected image.
        main.restart().resume();
        assertEquals(R.drawable.connected, image());
    }

    @Test
    public void refreshReloadsButNotWithinTenSecondsOfTheLast() throws Exception {
        ServerList list = openServerList().get();
        env.folder("France", "fr", "fr1.ovpn");
        assertTrue(shadowOf(list).clickMenuItem(R.id.refresh_btn));
        waitFor(() -> folders(list).contains("France"));

        env.folder("Italy", "it", "it1.ovpn");
        // A second refresh within ten seconds is refused; the short sleep and idle give any
        // background work a chance to run, and Italy must appear neither in the list nor in the
        // map.
        assertFalse(shadowOf(list).clickMenuItem(R.id.refresh_btn));
        Thread.sleep(200);
        idle();
        assertFalse(folders(list).contains("Italy"));
        assertNull(DataManager.getAllServerMap().get("Italy"));

        SharedPreferences prefs = list.getSharedPreferences(Utils.Constance.SHARED_PREF, Context.MODE_PRIVATE);
        // Moving LAST_UPDATED back 10,001 ms puts the last refresh just over ten seconds ago, so
        // the next refresh is allowed; commit writes it before the click.
        prefs.edit().putLong(Utils.Constance.LAST_UPDATED, prefs.getLong(Utils.Constance.LAST_UPDATED, 0) - 10_001L).commit();
        assertTrue(shadowOf(list).clickMenuItem(R.id.refresh_btn));
        waitFor(() -> folders(list).contains("Italy"));
    }
}
