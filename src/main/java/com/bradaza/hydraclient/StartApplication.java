/*
 * Keeps process-wide static settings for the VPN client and builds the shared SDK instance:
 * initHydra builds it from a fixed backend URL and the carrier id tempv + tempv2, and does nothing
 * once unifiedSDK is set or when that joined id is empty.
 */
package com.bradaza.hydraclient;

import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.anchorfree.partner.api.ClientInfo;
import com.anchorfree.sdk.UnifiedSDK;

public class StartApplication extends MultiDexApplication {
    public static UnifiedSDK unifiedSDK;
    public static Boolean islogin = false;
    public static String tempv = "";
    public static String tempv2 = "YOUR_CARRIER_ID";
    public static boolean checkeverytime = true;
    public static String country = "United States";
    public static String country_inside = "United States";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void initHydra() {
        ClientInfo clientInfo;
        if (unifiedSDK == null && !TextUtils.isEmpty("https://backend.bradaza.com") && !TextUtils.isEmpty(tempv + tempv2)) {
            clientInfo = ClientInfo.newBuilder().baseUrl("https://backend.bradaza.com").carrierId(tempv + tempv2).build();
        } else {
            return;
        }
        // Existing SDK instances are cleared before one is requested for the new ClientInfo.
        UnifiedSDK.clearInstances();
        unifiedSDK = UnifiedSDK.getInstance(clientInfo);
    }
}
