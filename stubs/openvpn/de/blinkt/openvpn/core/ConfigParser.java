/*
 * Stand-in for the VPN engine the app calls (no registry serves it here), written for this
 * project's runs and tests from the app's callers, with only the members they use. It is not the
 * real library: it opens no tunnel.
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import de.blinkt.openvpn.VpnProfile;

/**
 * Reads an OpenVPN config: the first "remote host [port [proto]]" line, with "port" and "proto"
 * lines as defaults for what a remote line leaves out (else 1194 and udp). Comments (# ;) and
 * every other directive are skipped.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private String[] remote;
    private String port = "1194";
    private String proto = "udp";

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            String[] args = line.trim().split("\\s+");
            if (args[0].startsWith("#") || args[0].startsWith(";")) {
                continue;
            }
            if (args[0].equals("remote")) {
                if (args.length < 2) {
                    throw new ConfigParseError("remote without a host");
                }
                if (remote == null) {
                    remote = args;
                }
            } else if (args[0].equals("port") && args.length > 1) {
                port = args[1];
            } else if (args[0].equals("proto") && args.length > 1) {
                proto = args[1];
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (remote == null) {
            throw new ConfigParseError("No remote in the config");
        }
        String remotePort = remote.length > 2 ? remote[2] : port;
        String remoteProto = remote.length > 3 ? remote[3] : proto;
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote[1];
        try {
            profile.mServerPort = Integer.parseInt(remotePort);
        } catch (NumberFormatException e) {
            throw new ConfigParseError("Bad port: " + remotePort);
        }
        if (profile.mServerPort < 1 || profile.mServerPort > 65535) {
            throw new ConfigParseError("Bad port: " + remotePort);
        }
        if (remoteProto.equals("udp")) {
            profile.mUseUdp = true;
        } else if (!remoteProto.equals("tcp") && !remoteProto.equals("tcp-client")) {
            throw new ConfigParseError("Unsupported proto: " + remoteProto);
        }
        return profile;
    }
}
