package com.melvinia.beacon.internal.push;

import android.content.Context;

import com.melvinia.beacon.internal.core.model.BeaconNotification;

/**
 * Shows a help-desk push notification; BeaconPushNotificationsProcessor resolves it from Koin.
 */
public interface BeaconNotificationDisplayer {
    void showNotification(Context context, BeaconNotification notification);
}
