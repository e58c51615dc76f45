/*
 * Builds the world each test runs in and puts the module back to its fresh-process state. The
 * constructor resets the module's statics, writes a Firebase-like folder tree under the given
 * directory, and starts a MockWebServer. That server answers POSTs by their "package" form field
 * and GETs with generated config text, logging each request. It then publishes both locations as
 * the system properties firebase.dir and data.url. close idles, clears the properties, shuts the
 * server and resets again, so one test's state never reaches the next. The static helpers run the
 * main looper, wait for background work, fake network and running-service state, seed the daily
 * quota, drain started services and read RecyclerView rows.
 */
package com.ralmerio.potato_lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerio.potato_lib.Adapters.SelectCountryAdapter;
import com.ralmerio.potato_lib.Utils.DataManager;
import com.ralmerio.potato_lib.Utils.VpnManger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.utils.TotalTraffic;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A Firebase data folder and a data endpoint for the OpenVPN module, and the module put back in its
 * fresh-process state.
 */
final class PotatoTestSupport {
    /**
     * Root of the folder tree: firestore/ holds documents, storage/ holds files, and database.json
     * sits at the top.
     */
    final File firebase;
    /**
     * Started in the constructor and shut down in close.
     */
    final MockWebServer server = new MockWebServer();
    /** Data endpoint answers by form field "package"; an unknown package gets a 500. */
    final Map<String, String> data = new ConcurrentHashMap<>();
    /** "POST package" and "GET path" of each request, in order. */
    final List<String> requests = new CopyOnWriteArrayList<>();

    PotatoTestSupport(File firebase) throws Exception {
        this.firebase = firebase;
        // Reset comes before any fixture is written or served, so nothing from an earlier test is
        // seen.
        resetModule();
        // selectionFlag 0 picks the surf keys; "ip-all" has no data entry, so a request for it
        // would get a 500.
        write("firestore/credential/main.json", "{\"selectionFlag\":0,\"username\":\"surf-user\",\"pass\":\"surf-pass\","
                + "\"SurfSplashFolder\":\" surf-splash \",\"SurfAllFolder\":\"surf-all\",\"IpVanishUser\":\"ip-user\","
                + "\"IpVanishPass\":\"ip-pass\",\"IpVanishSplashFolder\":\"ip-splash\",\"IpVanishAllFolder\":\"ip-all\"}");
        folder("Germany", "de", "de1.ovpn");
        folder("USA", "us", "us1.ovpn", "us2.ovpn");
        // A fastest-server Storage folder and its database.json entry, with no "All Servers"
        // document.
        write("storage/fastest server/fast1.ovpn", "client\nremote fast 1194\n");
        write("database.json", "{\"fastest server\":{\"flag\":\"fast\",\"name\":\"Fastest\"}}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("POST".equals(request.getMethod())) {
                    // Keeps the value of the package field: "a=1&package=surf-all&b=2" gives
                    // "surf-all"; a body without the field is kept whole.
                    String pack = request.getBody().readUtf8().replaceAll(".*package=([^&]*).*", "$1");
                    requests.add("POST " + pack);
                    String body = data.get(pack);
                    return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
                }
                requests.add("GET " + request.getPath());
                // Paths under /files/empty get an empty body; other paths get config text naming
                // the path, so GET /files/all1.ovpn returns "client\nremote /files/all1.ovpn
                // 1194\n".
                if (request.getPath().startsWith("/files/empty")) return new MockResponse();
                if (request.getPath().equals("/config.txt")) return new MockResponse().setBody("showit$0#activeone$false");
                return new MockResponse().setBody("client\nremote " + request.getPath() + " 1194\n");
            }
        });
        server.start();
        // Default answers: one splash file and two all-servers files for the surf keys, one splash
        // file for the IpVanish keys.
        data.put("surf-splash", posts("splash1.ovpn"));
        data.put("surf-all", posts("all1.ovpn", "all2.ovpn"));
        data.put("ip-splash", posts("ip1.ovpn"));
        System.setProperty("firebase.dir", firebase.getPath());
        System.setProperty("data.url", server.url("/data.php").toString());
    }

    void close() throws Exception {
        // Pending main-looper work runs before the properties are cleared and the server goes
        // away.
        idle();
        System.clearProperty("firebase.dir");
        System.clearProperty("data.url");
        System.clearProperty("config.url");
        server.shutdown();
        resetModule();
    }

    /** An "All Servers" document and its Storage folder. */
    void folder(String name, String flag, String... files) throws Exception {
        // The document names its own Storage folder; each file's text names the file.
        write("firestore/All Servers/" + name + ".json", "{\"flag\":\"" + flag + "\",\"folder\":\"" + name + "\"}");
        for (String file : files) {
            write("storage/" + name + "/" + file, "client\nremote " + file + " 1194\n");
        }
    }

    void write(String path, String text) throws Exception {
        File file = new File(firebase, path);
        // Nested paths such as "firestore/All Servers/" need their parent folders first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The endpoint's answer listing files served by this server. */
    String posts(String... files) {
        StringBuilder out = new StringBuilder("{\"data\":{\"posts\":[");
        for (String file : files) {
            // A comma goes before every item but the first, which is found by the builder still
            // ending in '['; posts("a", "b") yields two file_name entries holding this server's
            // URLs for /files/a and /files/b.
            out.append(out.charAt(out.length() - 1) == '[' ? "" : ",")
                    .append("{\"file_name\":\"").append(server.url("/files/" + file)).append("\"}");
        }
        return out.append("]}}").toString();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work finishes, up to 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of idle then a 10 ms sleep give roughly the 10 s limit.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("still waiting after 10 s");
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, and both mobile and Wi-Fi report disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Whether the system lists the engine's service as running. */
    static void engineRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), OpenVPNService.class);
        // The list holds only the engine's service, or nothing.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** Daily quota used today, as the daily quota store holds it. */
    static void usedToday(double megabytes) {
        // Keyed by UStats.getHumanDate() with the bytes as a string: 150 MB is 157,286,400 bytes,
        // stored as "1.572864E8".
        app().getSharedPreferences("daily_quota", Context.MODE_PRIVATE).edit()
                .putString(de.blinkt.openvpn.utils.UStats.getHumanDate(), String.valueOf(megabytes * 1024 * 1024)).commit();
    }

    /** Class names of the services started since the last call. */
    static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        // Drains the queue, so a second call returns only services started after the first.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** Lays the list out and returns its rows' R.id.name texts. */
    static List<View> rows(RecyclerView list, List<String> names) {
        // A fixed 1080 by 5000 pixel size gives the RecyclerView room to bind rows; rows beyond
        // that height are not counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
            // Every row must hold a TextView with R.id.name.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    /** DataManager, VpnManger, the listener and the limit as a new process has them; no tunnel. */
    static void resetModule() throws Exception {
        // the engine's state broadcasts of an earlier test are delivered before its status is reset
        OpenVPNThread.stop();
        idle();
        de.blinkt.openvpn.core.OpenVPNService.setDefaultStatus();
        // Static fields are reset in place: collections and maps emptied, non-final object fields
        // nulled, ints zeroed, booleans false except loadingCredentialDataFail, which becomes
        // true; other final or primitive fields stay as they are.
        for (Field field : DataManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Collection) ((Collection<?>) value).clear();
            else if (value instanceof Map) ((Map<?, ?>) value).clear();
            else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) field.set(null, null);
            else if (field.getType() == int.class) field.setInt(null, 0);
            else if (field.getType() == boolean.class) field.setBoolean(null, field.getName().equals("loadingCredentialDataFail"));
        }
        VpnManger.setVpnStart(false);
        VpnManger.setCountry(null);
        SelectCountryAdapter.setOnServerClick(null);
        // Double.MAX_VALUE means no traffic limit until a test sets one.
        TotalTraffic.limitInMB = Double.MAX_VALUE;
        TotalTraffic.totalUsed = 0;
    }
}
