/*
 * Stand-in for the Tovuti connectivity library the app calls (no registry serves it here),
 * written for this project's runs and tests from the app's callers, with only the members they
 * use. It is not the real library.
 */
package com.androidstudy.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Reads the active network and passes it to a listener; as a receiver, on every change. */
public class Monitor extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast);
    }

    private final ConnectivityListener listener;

    Monitor(ConnectivityListener listener) {
        this.listener = listener;
    }

    /**
     * The type is a ConnectivityManager.TYPE_* or -1 with no network. Wi-Fi, Ethernet and LTE or
     * 5G mobile count as fast.
     */
    void report(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        int type = info != null ? info.getType() : -1;
        boolean fast = connected && (type == ConnectivityManager.TYPE_WIFI
                || type == ConnectivityManager.TYPE_ETHERNET
                || info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE
                || info.getSubtype() == TelephonyManager.NETWORK_TYPE_NR);
        listener.onConnectivityChanged(type, connected, fast);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state at registration was reported already, so a sticky replay of it is skipped.
        if (!isInitialStickyBroadcast()) {
            report(context);
        }
    }
}
