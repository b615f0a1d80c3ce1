/*
 * Stand-in for the Tovuti connectivity library the app calls (no registry serves it here),
 * written for this project's runs and tests from the app's callers, with only the members they
 * use. It is not the real library.
 */
package com.androidstudy.networkmanager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** One for each application, which keeps the monitors it started. */
public class Tovuti {

    private static final Map<Context, Tovuti> instances = new WeakHashMap<>();

    private final Context context;
    private final List<Monitor> monitors = new ArrayList<>();

    private Tovuti(Context context) {
        this.context = context;
    }

    public static synchronized Tovuti from(Context context) {
        Context application = context.getApplicationContext();
        Tovuti tovuti = instances.get(application);
        if (tovuti == null) {
            tovuti = new Tovuti(application);
            instances.put(application, tovuti);
        }
        return tovuti;
    }

    /** Reports the connectivity now, then on every later change, until stop. */
    public Tovuti monitor(Monitor.ConnectivityListener listener) {
        Monitor monitor = new Monitor(listener);
        monitor.report(context);
        context.registerReceiver(monitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        monitors.add(monitor);
        return this;
    }

    /** Ends every monitor started through this application's Tovuti. */
    public void stop() {
        for (Monitor monitor : monitors) {
            context.unregisterReceiver(monitor);
        }
        monitors.clear();
    }
}
