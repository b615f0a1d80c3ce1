/*
 * Stand-in for the VPN engine the app calls (no registry serves it here), written for this
 * project's runs and tests from the app's callers, with only the members they use. It is not the
 * real library: it opens no tunnel.
 */
package de.blinkt.openvpn;

import java.util.UUID;

/** One VPN connection: the remote server read from a config, and the app's settings for it. */
public class VpnProfile {
    public final String mUuid = UUID.randomUUID().toString();
    public String mName;
    public String mUsername;
    public String mPassword;
    public boolean mAllowLocalLAN;
    public String mServerName;
    public int mServerPort;
    public boolean mUseUdp;
}
