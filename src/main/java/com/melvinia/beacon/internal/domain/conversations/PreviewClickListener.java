/*
 * Click listener for one conversation preview row; a click passes the preview captured at
 * construction to a callback, whose return value is discarded.
 */
package com.melvinia.beacon.internal.domain.conversations;

import android.view.View;

import com.melvinia.beacon.internal.model.BeaconConversationPreview;

import kotlin.jvm.functions.Function1;

final class PreviewClickListener implements View.OnClickListener {
  final Function1 function;
  final BeaconConversationPreview preview;

  PreviewClickListener(Function1 function, BeaconConversationPreview preview) {
    this.function = function;
    this.preview = preview;
  }

  @Override
  public final void onClick(View it) {
    function.invoke(preview);
  }
}
