/*
 * Starts and stops the VPN and keeps two pieces of static, process-wide state: whether a VPN is
 * running and which country was chosen. prepareVpn is the entry point, and its flag gives the
 * current state, so true stops the VPN and false starts it. A failed credential load or a missing
 * network broadcasts NO_INT instead. Starting needs VPN permission first. startVpn then reads the
 * selected config file, hands its text to OpenVpnApi, starts LimitService and broadcasts
 * VPN_START; a successful stop broadcasts VPN_STOP.
 */
package com.ralmerio.potato_lib.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.utils.LimitService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class VpnManger {

    private static final String TAG = "VpnManger";

    private static boolean vpnStart;

    private static String country;

    public static void setCountry(String country) {
        VpnManger.country = country;
    }

    public static void prepareVpn(Context context, boolean vpnStart) {

        if (DataManager.isLoadingCredentialDataFail()) {

            Log.i(TAG, "prepareVpn: Make sure to implement firebase");

            context.sendBroadcast(new Intent().setAction(Utils.Constance.NO_INT));

        } else {

            // Stored before either branch runs. After that, stopVpn sets it to false if the stop
            // succeeds, and startVpn sets it to true once the start call returns.
            VpnManger.vpnStart = vpnStart;

            // False means not connected, so this branch connects; true means connected, so the
            // else branch disconnects.
            if (!vpnStart) {

                if (DataManager.checkNetwork(context)) {

                    // VpnService.prepare returns null only once the user has granted VPN
                    // permission, and only then is the connection started. Otherwise the activity
                    // asks for it, and the answer comes back to its onActivityResult under
                    // request code 2.
                    Intent intent = VpnService.prepare(context);

                    if (intent == null) {
                        startVpn(context);
                    } else if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 2);
                    }

                } else {

                    Toast.makeText(context, "you have no internet connection !!", Toast.LENGTH_LONG).show();

                    context.sendBroadcast(new Intent().setAction(Utils.Constance.NO_INT));

                }

            } else {

                // Only a stop that did not throw is reported; otherwise there is neither a
                // broadcast nor a toast.
                if (stopVpn()) {

                    context.sendBroadcast(new Intent().setAction(Utils.Constance.VPN_STOP));

                    Toast.makeText(context, "Disconnect Successfully", Toast.LENGTH_LONG).show();

                }

            }
        }
    }

    private static void startVpn(Context context) {

        String country = null;
        try {

            String selectedSplash = DataManager.getSelectedSplash();

            // With no selection, nothing is started and nothing is broadcast.
            if (selectedSplash != null) {

                // Keeps only the text after the last '/', so "servers/us.ovpn" becomes "us.ovpn",
                // which is then looked up in the parent folder. With no '/', lastIndexOf gives -1
                // and the whole string is used.
                country = selectedSplash.substring(selectedSplash.lastIndexOf('/') + 1);

                FileInputStream fIn = new FileInputStream(new File(Utils.getParentFolder(context), country));
                InputStreamReader isr = new InputStreamReader(fIn);
                BufferedReader buffreader = new BufferedReader(isr);

                String line;
                StringBuilder builder = new StringBuilder();

                // readLine strips line endings, so a newline is added after each line to rebuild
                // the config text.
                while ((line = buffreader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                buffreader.readLine();
                buffreader.close();

                // The config is passed as text, not as a file path, which is why the finally block
                // can delete the file right after.
                OpenVpnApi.startVpn(context, builder.toString(), "Protected", DataManager.getUSERNAME(), DataManager.getPASSWORD());

                // These are set only after OpenVpnApi.startVpn returns without throwing, so a
                // failed start leaves vpnStart and country as they were.
                vpnStart = true;
                context.startService(new Intent(context, LimitService.class));

                VpnManger.country = country;

                context.sendBroadcast(new Intent().setAction(Utils.Constance.VPN_START));
            }


        } catch (IOException | RemoteException e) {
            e.printStackTrace();
            // Reported like a failed credential load, so the waiting screen closes.
            context.sendBroadcast(new Intent().setAction(Utils.Constance.NO_INT));
        } finally {
            // This runs on success and on failure, and deletes the file just read, if any.
            if (country != null) {
                File vpnFile = new File(Utils.getParentFolder(context), country);
                if (vpnFile.exists()) {
                    vpnFile.delete();
                }
            }
        }

    }

    private static boolean stopVpn() {
        try {
            // If OpenVPNThread.stop throws, the exception is caught, vpnStart stays true and the
            // caller gets false.
            OpenVPNThread.stop();
            vpnStart = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the last value written by prepareVpn, startVpn, stopVpn or setVpnStart; it is not
     * read back from the VPN service.
     */
    public static boolean isVpnStart() {
        return vpnStart;
    }

    public static void setVpnStart(boolean vpnStart) {
        VpnManger.vpnStart = vpnStart;
    }

    public static String getCountry() {
        return country;
    }
}
