/*
 * Static helpers for the VPN screens: a network check, a full-screen flag, a running-service check
 * and view sizing. getheightandwidth stores the screen size in shared static fields and setSize
 * reads them, so it must run first. Until it does, every size setSize computes comes out as 0.
 */
package com.bradaza.hydraclient.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Screen helpers of the VPN screens. Sizes are given on a 1080 x 1920 reference screen and scaled
 * to the real one.
 */
public class Protection_Resizer {

    /**
     * Screen size in pixels, filled only by getheightandwidth and shared by every caller.
     */
    public static int width;
    public static int height;

    /**
     * Returns false when there is no active network or when that network is not connected.
     */
    public static boolean isconnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnected is true only once the network can carry data, so a network that is still
        // connecting counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void FS(Activity activity) {
        // Hides the status bar for this activity's window only.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void getheightandwidth(Activity activity) {
        width = activity.getResources().getDisplayMetrics().widthPixels;
        height = activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * With sameRatio both sides scale by the width, so the view keeps its shape; otherwise the
     * height scales by the screen height.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Integer math truncates: on a 720-pixel-wide screen, w = 500 gives 720 * 500 / 1080 =
        // 333.
        params.width = width * w / 1080;
        params.height = sameRatio ? width * h / 1080 : height * h / 1920;
        // Setting the params again is what makes the view lay out with its new size.
        view.setLayoutParams(params);
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match compares fully qualified
        // class names, so a same-named class in another package does not count.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
