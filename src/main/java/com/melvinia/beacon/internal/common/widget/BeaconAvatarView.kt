/*
 * Shows a circular avatar as either a loaded profile image or initials drawn over a bitmap filled
 * with the primary colour, and hides itself when it has neither. Border colour, border width and
 * initials text size are read from styled attributes in the constructor. They are applied to the
 * child views in onFinishInflate, after the avatar layout is inflated. showAvatar and showImage
 * choose the path, and when an image loads, the fallback action given to the image target decides
 * what replaces a failed load.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.RelativeLayout
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.loadImage
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.ui.R
import de.hdodenhof.circleimageview.CircleImageView

internal class BeaconAvatarView : RelativeLayout, KoinAccessor {

    /**
     * Skips reading attributes, so the field defaults stay: border colour -1, zero border width
     * and a 15 pixel initials size.
     */
    constructor(context: Context) : super(context, null)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Property initializers run before this body, so the values read here overwrite their
        // defaults. Missing attributes fall back to white, 0 and 15 pixels.
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.hs_beacon_AvatarView,
                defStyleAttr,
                0
            )
        borderColor = typedArray.getColor(R.styleable.hs_beacon_AvatarView_hs_beacon_border_color, Color.WHITE)
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.hs_beacon_AvatarView_hs_beacon_border_width, 0)
        initialsTextSize = typedArray.getDimensionPixelSize(R.styleable.hs_beacon_AvatarView_hs_beacon_initials_text_size, 15)
        typedArray.recycle()
    }

    private val colours: BeaconColours by inject()
    private var borderColor: Int = -1
    private var borderWidth: Int = 0
    private var initialsTextSize: Int = 15
    internal val initialsTextView by lazy<AppCompatTextView>(AvatarInitialsFinder(this))
    private val profileImageView by lazy<CircleImageView>(AvatarImageFinder(this))
    /**
     * A single 50 by 50 bitmap is reused by every showInitials call and recoloured each time
     * rather than reallocated.
     */
    private val placeholderBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.RGB_565)

    internal fun hideAvatar() {
        hide()
    }

    private fun loadProfileImage(url: String, onLoadFailed: () -> Unit) {
        // Initials are hidden before loading; onLoadFailed decides what shows if the load fails.
        initialsTextView.hide()
        profileImageView.loadImage(
            url,
            AvatarImageTarget(this, onLoadFailed, profileImageView)
        )
    }

    internal fun showInitials(initials: String) {
        initialsTextView.show()
        initialsTextView.text = initials
        initialsTextView.setTextColor(colours.primaryTextColor)
        placeholderBitmap.eraseColor(colours.primaryColor)
        profileImageView.setImageBitmap(placeholderBitmap)
    }

    internal fun showAvatar(initials: String, url: String?) {
        // A blank URL with blank initials hides the view, and a blank URL alone shows the
        // initials. Otherwise the image loads, with the initials as the fallback.
        if (url.isNullOrBlank()) {
            if (initials.isBlank()) {
                hideAvatar()
            } else {
                showInitials(initials)
            }
        } else {
            loadProfileImage(url, AvatarTextAction(this, initials))
        }
    }

    internal fun showImage(url: String?) {
        if (url.isNullOrBlank()) {
            hideAvatar()
        } else {
            loadProfileImage(url, AvatarHideAction(this))
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        inflate(context, R.layout.hs_beacon_view_avatar, this)

        profileImageView.setBorderColor(borderColor)
        profileImageView.setBorderWidth(borderWidth)
        // The size was read as a pixel dimension, so it is set in pixels to avoid scaling it a
        // second time.
        initialsTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, initialsTextSize.toFloat()
        )
    }

    companion object
}
