/*
 * Runs as a started Android service that polls mobile traffic once a second on the main thread and
 * logs the bytes received and sent since it was started. On each poll it checks whether
 * OpenVPNService is running: if not, it stops itself; if so, it compares the cumulative usage
 * reported by TotalTraffic against a limit in MB. Reaching the limit stops the VPN thread and then
 * this service, while staying under it schedules the next poll. onDestroy cancels any pending
 * poll.
 */
package de.blinkt.openvpn.utils;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.OpenVpnManagementThread;

public class LimitService extends Service {
    /**
     * Bound to the main looper, so every poll runs on the main thread.
     */
    private final Handler limitHandler = new Handler(Looper.getMainLooper());
    /**
     * Baselines of the mobile byte counters and their summed deltas, e.g. rx from 1000 to 5000 and
     * tx from 200 to 700 give a total of 4500.
     */
    long startR, startT, total;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command resets the baselines, so the logged counts cover the time since the
        // latest start.
        startR = TrafficStats.getMobileRxBytes();
        startT = TrafficStats.getMobileTxBytes();
        limitHandler.post(runnable);
        return super.onStartCommand(intent, flags, startId);
    }

    private final Runnable runnable = new Runnable() {
        public void run() {
            long rxBytes = TrafficStats.getMobileRxBytes() - startR;
            long txBytes = TrafficStats.getMobileTxBytes() - startT;
            total = rxBytes + txBytes;
            Log.i("TAG1234", "run: R " + OpenVPNService.bytesToHumanRead(rxBytes));
            Log.i("TAG1234", "run: T " + OpenVPNService.bytesToHumanRead(txBytes));
            Log.i("TAG1234", "run: Total " + OpenVPNService.bytesToHumanRead(total));

            if (OpenVpnManagementThread.isMyServiceRunning(LimitService.this, OpenVPNService.class)) {
                boolean limit = checkLimit();
                if (limit) {
                    Log.i("TAG1234", "run: 2");
                    try {
                        Log.i("TAG1234", "limit_run: " + OpenVPNThread.stop());
                        // Stopping the service leads to onDestroy, which removes any queued poll.
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("TAG1234", "run: 2");
                    // Only this branch re-posts the runnable, so polling continues only while the
                    // VPN runs and is under the limit.
                    limitHandler.postDelayed(runnable, 1000);
                }
            } else {
                Log.i("TAG1234", "run: no service found ");
                stopSelf();
            }
        }
    };

    // A usage reported in MB, GB or TB is compared against the limit, in MB.
    private boolean checkLimit() {
        String totalUsed = OpenVPNService.bytesToHumanRead(TotalTraffic.getTotalUsed());
        boolean limit = false;
        // Usage that is formatted below MB never counts as reaching the limit.
        if (totalUsed.contains("MB") || totalUsed.contains("GB") || totalUsed.contains("TB")) {
            // The byte count in MB, e.g. "12.50 MB" gives 12.5.
            final double totalMB = TotalTraffic.getTotalUsed() / (1024 * 1024);
            Log.i("TAG1234", "updateByteCount: " + totalMB);
            limit = totalMB >= TotalTraffic.limitInMB;
        }
        return limit;
    }

    /** Polling stops with the service. */
    @Override
    public void onDestroy() {
        limitHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started and cannot be bound.
        return null;
    }
}
