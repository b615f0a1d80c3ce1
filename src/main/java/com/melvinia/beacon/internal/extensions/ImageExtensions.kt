package com.melvinia.beacon.internal.extensions

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * Loads the image at uri into this view, cropped to fill it.
 */
fun ImageView.setThumbnailFromURI(uri: Uri, context: Context) {
    Glide.with(context)
        .load(uri)
        .apply(RequestOptions.centerCropTransform())
        .into(this)
}

/**
 * Loads the image at url into target, which decides what the view shows once it loads or fails.
 */
fun ImageView.loadImage(url: String, target: DrawableImageViewTarget) {
    Glide.with(context)
        .load(url)
        .into(target)
}
