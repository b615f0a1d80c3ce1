/*
 * Click listener for one attachment in a conversation thread; a click forwards that attachment and
 * the conversation id to a two-argument callback and discards its return value.
 */
package com.melvinia.beacon.internal.domain.conversation;

import android.view.View;

import com.melvinia.beacon.internal.model.BeaconAttachment;

import java.util.List;

import kotlin.jvm.functions.Function2;

final class AttachmentClickListener implements View.OnClickListener {
  final BeaconAttachment attachment;
  final ConversationThreadAdapter.ThreadViewHolder holder;
  final List attachments;
  final Function2 action;
  final String conversationId;

  /**
   * All values are captured when the listener is built, so a click reports the references bound at
   * that time, not whatever the row holds later.
   */
  AttachmentClickListener(BeaconAttachment attachment,
      ConversationThreadAdapter.ThreadViewHolder holder, List attachments, Function2 action,
      String conversationId) {
    this.attachment = attachment;
    this.holder = holder;
    this.attachments = attachments;
    this.action = action;
    this.conversationId = conversationId;
  }

  @Override
  public final void onClick(View it) {
    // Only the attachment and conversation id reach the action; the holder and list are kept with them.
    action.invoke(attachment, conversationId);
  }
}
