/*
 * Collapses the send-message toolbar when the soft keyboard opens.
 */
package com.melvinia.beacon.internal.domain.message;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

final class KeyboardVisibilityListener implements KeyboardVisibilityEventListener {

  final BeaconSendMessageActivity activity;

  KeyboardVisibilityListener(BeaconSendMessageActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onVisibilityChanged(boolean open) {
    // Only an opening keyboard acts; a closing keyboard leaves the toolbar as it is, so nothing
    // re-expands it here.
    if (open) {
      activity.setToolbarExpanded(false);
    }
  }
}
