/*
 * Posted work that sizes a loaded bitmap for an HTML image: it fits the bitmap to the text view's
 * current width and puts it into the placeholder.
 */
package com.melvinia.beacon.internal.common.widget;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

final class ImageResizeRunnable implements Runnable {
   final BeaconHtmlImageGetter.HtmlImageTarget holder;
   final BitmapDrawable drawable;

   ImageResizeRunnable(BeaconHtmlImageGetter.HtmlImageTarget holder, BitmapDrawable drawable) {
      this.holder = holder;
      this.drawable = drawable;
   }

   @Override
   public final void run() {
      // scale the image to the text view's width, keeping its aspect ratio
      int width = this.holder.getTextView().getWidth();
      // Multiplying before dividing keeps integer precision: a 400x200 image in a 600-pixel-wide
      // view gets height 600*200/400 = 300.
      int height = width * this.drawable.getIntrinsicHeight() / this.drawable.getIntrinsicWidth();
      Rect bounds = new Rect(0, 0, width, height);
      this.drawable.setBounds(bounds);
      this.holder.getPlaceholder().setBounds(bounds);
      this.holder.getPlaceholder().setDrawable(this.drawable);
      // Setting the same text again makes the view lay out its text with the placeholder's new
      // size.
      this.holder.getTextView().setText(this.holder.getTextView().getText());
      this.holder.getTextView().invalidate();
   }
}
