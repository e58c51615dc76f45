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

/**
 * Polls once per second on the main looper, stopping the VPN thread once recorded usage reaches
 * the limit, and stopping itself when no OpenVPNService runs.
 */
public class LimitService extends Service {
    private final Handler limitHandler = new Handler(Looper.getMainLooper());
    long startR, startT, total;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Baselines make the logged deltas count only mobile traffic since this start; each start
        // resets them.
        startR = TrafficStats.getMobileRxBytes();
        startT = TrafficStats.getMobileTxBytes();
        limitHandler.post(runnable);
        return super.onStartCommand(intent, flags, startId);
    }

    private final Runnable runnable = new Runnable() {
        public void run() {
            long rxBytes = TrafficStats.getMobileRxBytes() - startR;
            long txBytes = TrafficStats.getMobileTxBytes() - startT;
            // Only logged; the limit check uses TotalTraffic instead.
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
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("TAG1234", "run: 2");
                    // Rescheduling happens only here, so polling ends after a limit hit or a
                    // missing service.
                    limitHandler.postDelayed(runnable, 1000);
                }
            } else {
                Log.i("TAG1234", "run: no service found ");
                stopSelf();
            }
        }
    };

    // Only a usage reported in MB is compared against the limit.
    private boolean checkLimit() {
        String totalUsed = OpenVPNService.bytesToHumanRead(TotalTraffic.getTotalUsed());
        boolean limit = false;
        if (totalUsed.contains("MB")) {
            // Drops the unit after the last space, e.g. "12.5 MB" becomes 12.5.
            totalUsed = totalUsed.substring(0, totalUsed.lastIndexOf(" ")).trim();
            final double totalMB = Double.parseDouble(totalUsed);
            Log.i("TAG1234", "updateByteCount: " + totalMB);
            limit = totalMB >= TotalTraffic.limitInMB;
        }
        return limit;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
