/*
 * Stand-in for the Tovuti connectivity library the app calls (no registry serves it here),
 * written for this project's runs and tests from the app's callers, with only the members they
 * use. It is not the real library.
 */
package com.androidstudy.networkmanager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class Tovuti {

    private final Context context;

    private Tovuti(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Tovuti from(Context context) {
        return new Tovuti(context);
    }

    /** Reports the connectivity now, then on every later change, until the process ends. */
    public Tovuti monitor(Monitor.ConnectivityListener listener) {
        Monitor monitor = new Monitor(listener);
        monitor.report(context);
        context.registerReceiver(monitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return this;
    }
}
