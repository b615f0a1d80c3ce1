package com.melvinia.beacon.di;

import android.content.Context;

/**
 * Starts Beacon's Koin application from Java callers (BeaconPushNotificationsProcessor).
 */
public final class KoinStarter {

    public static final KoinStarter INSTANCE = new KoinStarter();

    private KoinStarter() {
    }

    public void start(Context context) {
        KoinInitialiser.KoinSingleton.start(context);
    }
}
