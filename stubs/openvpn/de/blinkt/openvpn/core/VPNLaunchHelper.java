/*
 * Stand-in for the VPN engine the app calls (no registry serves it here), written for this
 * project's runs and tests from the app's callers, with only the members they use. It is not the
 * real library: it opens no tunnel.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    /** Time from connecting to connected, as the stand-in has no server to wait for. */
    static final long CONNECT_DELAY_MS = 500;

    /**
     * Reports connecting, then connected after CONNECT_DELAY_MS unless the profile was disconnected
     * (ProfileManager.setConntectedVpnProfileDisconnected or stopVPN) in the meantime.
     */
    public static void startOpenVpn(VpnProfile profile, Context context) {
        ProfileManager.setConnectedVpnProfile(profile);
        VpnStatus.updateStateString("CONNECTING", profile.mServerName + ":" + profile.mServerPort, 0,
                VpnStatus.ConnectionStatus.LEVEL_START);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (ProfileManager.getLastConnectedVpn() == profile) {
                VpnStatus.updateStateString("CONNECTED", profile.mServerName, 0,
                        VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
            }
        }, CONNECT_DELAY_MS);
    }
}
