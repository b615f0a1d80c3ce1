/*
 * Click listener bound to one Attachment item; each click invokes onSelect with that item, so list
 * rows can report which attachment was chosen.
 */
package com.melvinia.beacon.internal.common.widget;

import android.view.View;

import com.melvinia.beacon.internal.store.Attachment;

import kotlin.jvm.functions.Function1;

/**
 * Passes the whole Attachment to onSelect, unlike FileNameClickListener.
 */
final class ItemClickListener implements View.OnClickListener {
   final Function1 onSelect;
   final Attachment item;

   ItemClickListener(Function1 onSelect, Attachment item) {
      this.onSelect = onSelect;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      this.onSelect.invoke(this.item);
   }
}
