/*
 * Acts as the main entry screen after the splash. On Android 6.0 and later, onCreate requests
 * eight permissions at runtime if any is missing. It then runs the same cached-list check as the
 * exit screen, under its own preference key, and wires the start image to open the menu screen.
 * setAppInList compares now with the time written by setTimeForApp and either shows the cached
 * list or, when online, calls callApiForApplist. The three lists are static here, so they outlive
 * any one instance of this activity.
 */
package com.briribex.musicbeatmaker.Splashes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briribex.musicbeatmaker.R;
import com.briribex.musicbeatmaker.Splashes.Constants.CNX_PreferencesUtils;
import com.briribex.musicbeatmaker.Splashes.Constants.CNX_Static_Class;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CNX_MainActivity extends AppCompatActivity {

    /**
     * Raw millisecond gap from the last successful parse. It keeps its old value when parsing
     * fails, because the catch block resets only totalHours.
     */
    private long diffMills = 0;
    ImageView start;
    public CNX_PreferencesUtils pref;
    GridView gvAppList;
    /**
     * Static and never emptied in this class, so entries persist across instances of this
     * activity.
     */
    public static ArrayList<String> listIcon = new ArrayList<>();
    public static ArrayList<String> listName = new ArrayList<>();
    public static ArrayList<String> listUrl = new ArrayList<>();
    private int totalHours=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cnx_activity_main);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Runtime permission requests exist only from API 23; below that, the manifest grants
        // apply at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any single missing permission triggers a request for all eight. INTERNET, VIBRATE,
            // WAKE_LOCK and the network and wifi state permissions are normal ones granted at
            // install, so in practice the storage and microphone permissions bring up the dialog.
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ||  ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ||  ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                    ||  ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED
                    ||  ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                    ||  ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED
                    ||  ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    ||  ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous: onCreate carries on without waiting, and the answer
                // comes back tagged with request code 10.
                ActivityCompat.requestPermissions(CNX_MainActivity.this, new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.ACCESS_NETWORK_STATE,
                        android.Manifest.permission.ACCESS_WIFI_STATE,
                        android.Manifest.permission.WAKE_LOCK,
                        android.Manifest.permission.INTERNET,
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.VIBRATE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
        }

        pref = CNX_PreferencesUtils.getInstance(CNX_MainActivity.this);
        gvAppList = findViewById(R.id.gvAppList);
        // Runs on every creation, whether or not the permissions have been granted yet.
        setAppInList();

        start = findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CNX_MainActivity.this, CNX_Main2Activity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first, then the exit screen is started, so back
        // leads into the exit flow instead of straight out of the app.
        super.onBackPressed();
        Intent intent = new Intent(CNX_MainActivity.this, CNX_Exit_Activity.class);
        startActivity(intent);

        finish();
    }

    public void setAppInList() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date = sdf1.format(cal.getTime());
        String previousDate = pref.getPrefString("time_of_get_app_splash");

        try {
            Date d1 = sdf1.parse(date);
            Date d2 = sdf1.parse(previousDate);
            long diff = d1.getTime() - d2.getTime();
            diffMills = diff;
            totalHours = (int) (diff / (60 * 60 * 1000));

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the exit screen, a failed parse yields 0 hours, which falls in the fresh
            // range. A missing or malformed stored time therefore shows the cached list instead of
            // refreshing.
            totalHours = 0;
        }

        // Example: a time stored 5 hours ago gives 5 and shows the list. A gap of 12 hours or
        // more, or a stored time ahead of the clock, refreshes when online.
        if (totalHours >= 0 && totalHours < 12) {
            showMoreApps();
        } else {
            if (isOnline() == false) {
                showMoreApps();
            } else {
                //need to refresh local data
                callApiForApplist();
            }
        }
    }

    private void callApiForApplist() {
        new Thread(new Runnable() {
            public void run() {
                // only the request path is built; no request is sent
                String fullUrl = "splash/" + CNX_Static_Class.appId;
            }
        }).start();
    }

    /**
     * Writes the key setAppInList reads, using the same pattern, so the next parse there can
     * succeed.
     */
    public void setTimeForApp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date = sdf1.format(cal.getTime());
        pref.setPrefString("time_of_get_app_splash", date);
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no default network, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void showMoreApps() {
    }
}
