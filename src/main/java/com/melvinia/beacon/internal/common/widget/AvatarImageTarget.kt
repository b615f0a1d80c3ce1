/*
 * Glide target that draws the loaded drawable into the given image view; once the image arrives,
 * the initials text is hidden so only the picture shows.
 */
package com.melvinia.beacon.internal.common.widget

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.melvinia.beacon.internal.extensions.hide

internal class AvatarImageTarget(
    private val avatarView: BeaconAvatarView,
    private val fallback: () -> Unit,
    imageView: ImageView
) : DrawableImageViewTarget(imageView) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        super.onResourceReady(resource, transition)
        avatarView.initialsTextView.hide()
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // Runs only after the superclass has set any error drawable, leaving the caller's fallback
        // to decide what the avatar shows instead.
        fallback()
    }
}
