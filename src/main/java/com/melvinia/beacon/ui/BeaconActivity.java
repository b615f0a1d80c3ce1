package com.melvinia.beacon.ui;

import android.content.Context;

import com.melvinia.beacon.internal.core.model.BeaconScreenSelector;
import com.melvinia.beacon.internal.domain.config.BeaconConfigActivity;
import com.melvinia.beacon.model.BeaconScreens;

import java.util.ArrayList;

/**
 * Opens the help centre. The config screen loads the beacon's config and forwards to the screen it
 * selects, or to the one asked for here.
 */
public final class BeaconActivity {

    public static final String KEY_SIGNATURE = "com.melvinia.beacon.KEY_SIGNATURE";

    public static final String BEACON_SCREEN_KEY = "com.melvinia.beacon.BEACON_SCREEN_KEY";

    private BeaconActivity() {
    }

    public static void open(Context context) {
        BeaconConfigActivity.ConfigNavigator.launch(context);
    }

    /**
     * args: the search query for SEARCH_SCREEN, the article id for ARTICLE_SCREEN, else empty.
     */
    public static void open(Context context, BeaconScreens screen, ArrayList<String> args) {
        BeaconConfigActivity.ConfigNavigator.launchWithScreenSelector(context, new BeaconScreenSelector(screen, args));
    }
}
