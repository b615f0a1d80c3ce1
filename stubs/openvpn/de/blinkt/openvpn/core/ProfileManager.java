/*
 * Stand-in for the VPN engine the app calls (no registry serves it here), written for this
 * project's runs and tests from the app's callers, with only the members they use. It is not the
 * real library: it opens no tunnel.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

/** Keeps the profiles in memory, and which of them is started or connected. */
public class ProfileManager {

    private static ProfileManager instance;
    private static String connectedUuid;

    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.mUuid, profile);
    }

    static void setConnectedVpnProfile(VpnProfile profile) {
        connectedUuid = profile.mUuid;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        connectedUuid = null;
    }

    /** The kept profile last started and not since disconnected, or null. */
    public static VpnProfile getLastConnectedVpn() {
        return instance == null || connectedUuid == null ? null : instance.profiles.get(connectedUuid);
    }
}
