/*
 * Stand-in for the VPN engine the app calls (no registry serves it here), written for this
 * project's runs and tests from the app's callers, with only the members they use. It is not the
 * real library: it opens no tunnel.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

/** The app's VPN service: bound with START_SERVICE it hands out itself, for its management. */
public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    private final OpenVPNManagement management = replaceConnection -> {
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (VpnStatus.getLevel() == VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED) {
            return false;
        }
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    public OpenVPNManagement getManagement() {
        return management;
    }
}
