/*
 * Stand-in for the VPN engine the app calls (no registry serves it here), written for this
 * project's runs and tests from the app's callers, with only the members they use. It is not the
 * real library: it opens no tunnel.
 */
package de.blinkt.openvpn.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elmedex.elmedex.ConnectActivity;

import java.lang.ref.WeakReference;

/**
 * The engine's connection state. Each change, and each reportState, reaches the registered
 * activity as reportStatus(0 disconnected, 1 connected, 2 connecting) on the main thread.
 */
public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTED(1),
        LEVEL_START(2),
        LEVEL_WAITING_FOR_USER_INPUT(2),
        LEVEL_NOTCONNECTED(0);

        final int status;

        ConnectionStatus(int status) {
            this.status = status;
        }
    }

    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static WeakReference<ConnectActivity> activity = new WeakReference<>(null);

    public static void registerStatusActivity(ConnectActivity statusActivity) {
        activity = new WeakReference<>(statusActivity);
    }

    public static ConnectionStatus getLevel() {
        return level;
    }

    public static void reportState() {
        int status = level.status;
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectActivity statusActivity = activity.get();
            if (statusActivity != null) {
                statusActivity.reportStatus(status);
            }
        });
    }

    public static void updateStateString(String state, String msg, int resId, ConnectionStatus newLevel) {
        Log.i("VpnStatus", state + " " + msg);
        level = newLevel;
        reportState();
    }

    public static void logError(int resId) {
        ConnectActivity statusActivity = activity.get();
        Log.e("VpnStatus", statusActivity != null ? statusActivity.getString(resId) : "error " + resId);
    }
}
