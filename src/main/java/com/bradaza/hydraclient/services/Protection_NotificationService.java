/*
 * Keeps the app in the foreground with one ongoing, low-importance notification whose text can
 * name the connected country. Every start rebuilds the notification under the same id. A later
 * start with a country changes the text, and a start without one reuses the last text. Binding is
 * not supported.
 */
package com.bradaza.hydraclient.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bradaza.hydraclient.R;

/**
 * Foreground service that keeps a notification up while the VPN is connected. The screens start
 * it with the optional extra "country" and stop it on disconnect; a start without it keeps the
 * text already shown.
 */
public class Protection_NotificationService extends Service {

    private static final String CHANNEL_ID = "vpn_connection";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Outlives single starts: a start without "country" reuses whatever an earlier start set.
     */
    private String text = "Connected";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String country = intent != null ? intent.getStringExtra("country") : null;
        if (country != null)
            text = "Connected to " + country;
        // Channels exist only from API 26. Creating the same channel again on later starts does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "VPN connection", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.connected)
                .setContentTitle("VPN connected")
                .setContentText(text)
                .setOngoing(true)
                .build();
        // The fixed id makes each start replace the shown notification instead of adding a second
        // one.
        startForeground(NOTIFICATION_ID, notification);
        // If the system kills the service, it is not recreated; only a new start from the screens
        // brings it back.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
