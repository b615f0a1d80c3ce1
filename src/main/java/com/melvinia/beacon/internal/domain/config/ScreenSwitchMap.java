/*
 * Maps BeaconScreens constants to switch case numbers, so the switch is tied to these fixed
 * numbers rather than to the enum's declaration order.
 */
package com.melvinia.beacon.internal.domain.config;

import com.melvinia.beacon.model.BeaconScreens;

// Ordinal lookup table for switches over BeaconScreens.
public final class ScreenSwitchMap {
  /**
   * Indexed by ordinal; the four listed screens get cases 1 to 4, and any constant not set below
   * keeps the default 0, which matches no case.
   */
  public static final int[] $SwitchMap$com$melvinia$beacon$model$BeaconScreens = new int[BeaconScreens.values().length];

  static {
    $SwitchMap$com$melvinia$beacon$model$BeaconScreens[BeaconScreens.SEARCH_SCREEN.ordinal()] = 1;
    $SwitchMap$com$melvinia$beacon$model$BeaconScreens[BeaconScreens.CONTACT_FORM_SCREEN.ordinal()] = 2;
    $SwitchMap$com$melvinia$beacon$model$BeaconScreens[BeaconScreens.ARTICLE_SCREEN.ordinal()] = 3;
    $SwitchMap$com$melvinia$beacon$model$BeaconScreens[BeaconScreens.DEFAULT.ordinal()] = 4;
  }
}
