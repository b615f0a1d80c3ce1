/*
 * Recognises push payloads meant for Beacon and displays them. The payload counts only if all six
 * expected keys are present. A matching payload starts Koin, is converted to a BeaconNotification,
 * and is shown through a lazily injected displayer; any other payload logs a warning and returns
 * false.
 */
package com.melvinia.beacon.ui;

import android.content.Context;

import com.melvinia.beacon.di.KoinStarter;
import com.melvinia.beacon.internal.core.model.BeaconNotification;
import com.melvinia.beacon.internal.push.BeaconNotificationDisplayer;

import java.util.Map;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public class BeaconPushNotificationsProcessor {

    Lazy<BeaconNotificationDisplayer> displayerLazy;

    public BeaconPushNotificationsProcessor() {
        // The lazy lookup defers resolution until the first getValue, which process reaches only
        // after KoinStarter has started Koin.
        displayerLazy = KoinJavaComponent.inject(BeaconNotificationDisplayer.class);
    }

    public static Boolean isBeaconNotification(Map<String, String> data) {
        // A payload missing any one of these keys returns false.
        return data.containsKey("twi_action")
                && data.containsKey("conversationId")
                && data.containsKey("twi_title")
                && data.containsKey("mailboxId")
                && data.containsKey("twi_message_id")
                && data.containsKey("twi_body");

    }

    private void sendNotification(Context context, BeaconNotification notification) {
        displayerLazy.getValue().showNotification(context, notification);
    }

    public boolean process(Context context, Map<String, String> data) {

        if (isBeaconNotification(data)) {

            KoinStarter.INSTANCE.start(context);

            BeaconNotification beaconNotification = BeaconNotification.Companion.from(data);

            sendNotification(context, beaconNotification);

            return true;
        }

        Timber.w("Can't process notifications, this is not a Beacon Notification");

        return false;
    }

}
