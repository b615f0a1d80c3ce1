/*
 * Maps app bar state constants to switch case numbers so branching on the state uses fixed values
 * instead of enum ordinals.
 */
package com.melvinia.beacon.internal.domain.message;

// Ordinal lookup table for switches over the app bar state.
public final class SendMessageStateSwitchMap {
  /**
   * Sized by the number of app bar states; EXPANDED, IDLE and COLLAPSED get cases 1, 2 and 3, and
   * any constant not assigned below stays 0, matching no case.
   */
  public static final int[] $SwitchMap$com$melvinia$beacon$internal$domain$message$BeaconSendMessageActivity$AppBarStateChangeListener$State = new int[BeaconSendMessageActivity.AppBarStateListener.AppBarState.values().length];

  static {
    $SwitchMap$com$melvinia$beacon$internal$domain$message$BeaconSendMessageActivity$AppBarStateChangeListener$State[BeaconSendMessageActivity.AppBarStateListener.AppBarState.EXPANDED.ordinal()] = 1;
    $SwitchMap$com$melvinia$beacon$internal$domain$message$BeaconSendMessageActivity$AppBarStateChangeListener$State[BeaconSendMessageActivity.AppBarStateListener.AppBarState.IDLE.ordinal()] = 2;
    $SwitchMap$com$melvinia$beacon$internal$domain$message$BeaconSendMessageActivity$AppBarStateChangeListener$State[BeaconSendMessageActivity.AppBarStateListener.AppBarState.COLLAPSED.ordinal()] = 3;
  }
}
