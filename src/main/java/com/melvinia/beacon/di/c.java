package com.melvinia.beacon.di;

import android.content.Context;

/**
 * Starts Beacon's Koin application from Java callers (BeaconPushNotificationsProcessor).
 */
public final class c {

    public static final c a_3 = new c();

    private c() {
    }

    public void a(Context context) {
        KoinInitialiser.KoinSingleton.start(context);
    }
}
