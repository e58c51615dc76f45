/*
 * Shows a full-screen exit screen with an app grid, and on creation decides whether its cached
 * list is recent enough to show or needs a network refresh. onCreate clears the three lists, finds
 * the grid and calls setAppInList. setAppInList compares the current time with the time stored
 * under the exit preference key, then picks showMoreApps or callApiForApplist. setTimeForApp
 * writes that key in the same dd-MM-yyyy HH:mm:ss pattern that setAppInList parses. Pressing back
 * moves on to the exit confirmation screen.
 */
package com.briribex.musicbeatmaker.Splashes;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.briribex.musicbeatmaker.R;
import com.briribex.musicbeatmaker.Splashes.Constants.CNX_PreferencesUtils;
import com.briribex.musicbeatmaker.Splashes.Constants.CNX_Static_Class;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CNX_Exit_Activity extends AppCompatActivity {

    /**
     * These lists are instance fields, and onCreate empties them before setAppInList runs, so each
     * creation starts with empty lists.
     */
    public ArrayList<String> listIcon = new ArrayList<>();
    public ArrayList<String> listName = new ArrayList<>();
    public ArrayList<String> listUrl = new ArrayList<>();
    public CNX_PreferencesUtils pref;
    GridView list;
    /**
     * Whole hours since the stored time, truncated toward zero; only setAppInList sets it.
     */
    private int totalHours;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cnx_activity_exit);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pref = CNX_PreferencesUtils.getInstance(CNX_Exit_Activity.this);
        listIcon.clear();
        listName.clear();
        listUrl.clear();
        list = findViewById(R.id.gvAppList);
        setAppInList();
    }

    public void setAppInList() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date = sdf1.format(cal.getTime());
        String previousDate = pref.getPrefString("time_of_get_app_EXIT");

        try {
            Date d1 = sdf1.parse(date);
            // A stored value that does not match the pattern makes parse throw, so control goes to
            // the catch block.
            Date d2 = sdf1.parse(previousDate);
            //in milliseconds
            long diff = d1.getTime() - d2.getTime();

            // Integer division truncates: a gap of 11 h 59 min gives 11, and 13 h gives 46,800,000
            // / 3,600,000 = 13.
            totalHours = (int) (diff / (60 * 60 * 1000));

        } catch (Exception e) {
            // No time stored yet (first run) counts as stale, so the list is refreshed.
            e.printStackTrace();
            totalHours = 12;
        }

        // Under 12 hours keeps the cached list. A gap of 12 or more, or a negative gap when the
        // clock is behind the stored time, asks for a refresh, but only while a network is up.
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

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the result
        // depends on both the null check and the connected-or-connecting state.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void showMoreApps() {
    }

    private void callApiForApplist() {

        new Thread(new Runnable() {
            public void run() {
                // only the request path is built; no request is sent
                String fullUrl = "exit/" + CNX_Static_Class.appId;
            }
        }).start();
    }


    /**
     * Stores the current time under the key setAppInList reads, so its format must match the parse
     * pattern there or later reads fall into the catch path.
     */
    public void setTimeForApp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date = sdf1.format(cal.getTime());
        pref.setPrefString("time_of_get_app_EXIT", date);

    }

    /**
     * Back does not close the app here; it opens the confirmation screen, and finish keeps this
     * screen off the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CNX_Exit_Activity.this, CNX_Exit_Activity2.class);
        startActivity(intent);
        finish();
    }
}
