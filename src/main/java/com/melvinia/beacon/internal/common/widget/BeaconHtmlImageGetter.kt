/*
 * Supplies drawables for images in HTML text shown in a TextView. Each image gets an empty
 * placeholder at once while Glide loads the bitmap in the background. When the bitmap is ready,
 * its target wraps it in a BitmapDrawable and posts an ImageResizeRunnable, holding the target and
 * that drawable, to the TextView.
 */
package com.melvinia.beacon.internal.common.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class BeaconHtmlImageGetter(private val textView: TextView) : Html.ImageGetter {

  /**
   * Keeps a reference to every target that getDrawable creates.
   */
  private val textTargets = mutableListOf<HtmlImageTarget>()

  override fun getDrawable(url: String): Drawable {
    val placeholderDrawable = PlaceholderDrawable()
    val target = HtmlImageTarget(textView, placeholderDrawable)

    // Caches both the source data and the decoded result on disk, so later loads of the same url
    // can skip the network.
    Glide.with(textView.context)
        .asBitmap()
        .load(url)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .into(target)

    textTargets.add(target)

    return placeholderDrawable
  }

  // Stands in for the image until it is loaded, then draws the loaded drawable.
  inner class PlaceholderDrawable : BitmapDrawable() {

    /**
     * Stays null until setDrawable is called, and while it is null, draw paints nothing.
     */
    private var drawable: Drawable? = null

    fun setDrawable(drawable: Drawable?) {
      this.drawable = drawable
    }

    override fun draw(canvas: Canvas) {
      drawable?.draw(canvas)
    }
  }

  class HtmlImageTarget(
      val textView: TextView,
      val placeholder: PlaceholderDrawable
  ) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
      postDrawable(BitmapDrawable(textView.resources, bitmap))
    }

    private fun postDrawable(bitmapDrawable: BitmapDrawable) {
      textView.post(ImageResizeRunnable(this, bitmapDrawable))
    }
  }
}
