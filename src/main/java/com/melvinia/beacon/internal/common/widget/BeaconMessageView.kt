/*
 * Shows a message panel of image, title, description and retry button for content, error and
 * title-and-description states. The child layout is inflated in onFinishInflate and the child
 * views are found lazily, while injected colours and strings are resolved on first use. Each show
 * method sets the image and the visibility of the title, description and retry button, so the
 * panel reflects only its latest call.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R

internal class BeaconMessageView : LinearLayout, KoinAccessor {

    /**
     * Each lazy lookup runs once, on first access, and keeps its result; onFinishInflate inflates
     * the child layout before any of them is read.
     */
    private val imageIV by lazy<ImageView>(MessageImageLookup(this))
    private val titleTV by lazy<TextView>(MessageTitleLookup(this))
    private val descriptionTV by lazy<TextView>(MessageDescriptionLookup(this))
    private val retryButton by lazy<Button>(MessageRetryButtonLookup(this))

    // The scope is captured at construction, the instance is resolved on first use
    private val stringResolver: BeaconStringResolver by inject()
    private val colours: BeaconColours by inject()

    /**
     * Replaced by the hs_beacon_image attribute when the view is inflated with one.
     */
    private var imageResource: Int = R.drawable.hs_beacon_ic_error
    private var title: String = ""
    private var description: String = ""

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Falls back to the current default when the attribute is absent; the one-argument
        // constructor skips this entirely and keeps the default.
        context.obtainStyledAttributes(attrs, R.styleable.hs_beacon_MessageView).run {
            imageResource = getResourceId(R.styleable.hs_beacon_MessageView_hs_beacon_image, imageResource)
            recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate(context, R.layout.hs_beacon_view_message, this)

        imageIV.setImageResource(imageResource)

        if (title.isNotEmpty()) {
            titleTV.text = title
        }

        if (description.isNotEmpty()) {
            descriptionTV.text = description
        }

        retryButton.applyBeaconColor(colours)
        retryButton.applyBeaconTextColour(colours)
    }

    fun showContent(
        titleText: String?,
        descriptionText: String?,
        imageResource: Int
    ) {

        // True for null or blank: null?.isBlank() is null and null != false holds, while "Hi"
        // gives false, so only non-blank text is shown.
        if (titleText?.isBlank() != false) {
            titleTV.hide()
        } else {
            titleTV.text = titleText
            titleTV.show()
        }

        if (descriptionText.isNullOrBlank()) {
            descriptionTV.hide()
        } else {
            descriptionTV.text = descriptionText
            descriptionTV.show()
        }

        imageIV.setImageResource(imageResource)
        // The retry button is always hidden here, and the view's own visibility is left as it is,
        // unlike showError and showTitleAndDescription.
        retryButton.hide()
    }

    /**
     * Always uses the error image and hides the title; the description is the resolver's message
     * for failure.error, and the retry button appears only when retry is non-null.
     */
    fun showError(failure: ViewState.Failure, retry: (() -> Unit)?) {
        imageIV.setImageResource(R.drawable.hs_beacon_ic_error)
        titleTV.hide()
        descriptionTV.text = stringResolver.errorMessage(failure.error)
        descriptionTV.show()
        setRetry(retry)
        this.show()
    }

    fun showTitleAndDescription(title: String, description: String) {
        titleTV.text = title
        descriptionTV.text = description
        titleTV.show()
        descriptionTV.show()
        imageIV.setImageResource(R.drawable.hs_beacon_ic_error)
        retryButton.hide()
        this.show()
    }

    private fun setRetry(retry: (() -> Unit)?) {
        if (retry != null) {
            retryButton.text = stringResolver.retryButtonText()
            retryButton.show()
            // Replaces any listener set by an earlier call, so only the latest retry action runs.
            retryButton.setOnClickListener { retry.invoke() }
        } else {
            retryButton.hide()
        }
    }
}
