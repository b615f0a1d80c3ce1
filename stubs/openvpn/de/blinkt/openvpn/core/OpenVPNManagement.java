/*
 * Stand-in for the VPN engine the app calls (no registry serves it here), written for this
 * project's runs and tests from the app's callers, with only the members they use. It is not the
 * real library: it opens no tunnel.
 */
package de.blinkt.openvpn.core;

/** Control of a running tunnel. */
public interface OpenVPNManagement {
    /** Ends the tunnel; true when there was one to end. */
    boolean stopVPN(boolean replaceConnection);
}
