/*
 * Bottom bar of a message composer that holds an attachment icon and a send button. At
 * construction the compose type is read from the hs_beacon_compose_type XML attribute. Once
 * onFinishInflate has inflated the child layout, that type picks which resolved string labels the
 * send button, and the button starts disabled. The host then calls configure to decide whether the
 * attachment icon shows, to wire both click callbacks, and to enable send once the form has been
 * touched.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.setEnabledAndApplyBackgroundColor
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.ui.R

class BeaconComposerBottomBar : LinearLayout, KoinAccessor {

    /**
     * This is resolved lazily on first access, so it must not be read before onFinishInflate has
     * inflated the child layout into this view.
     */
    private val attachment by lazy { findViewById<ImageView>(R.id.composerAttachment) }
    private val send by lazy(SendLookup(this))
    private val colours by inject<BeaconColours>()
    private val stringResolver by inject<BeaconStringResolver>()

    /**
     * This stays NEW_MESSAGE when the view is built with the single-argument constructor, because
     * that constructor reads no attributes.
     */
    private var composeType: ComposeType =
        ComposeType.NEW_MESSAGE

    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.hs_beacon_BeaconComposerBottomBar, defStyleAttr, 0
        )

        // The attribute's integer maps to ComposeType by ordinal position, so with no attribute
        // the default ordinal 0 gives NEW_MESSAGE and 1 gives REPLY.
        val composeTypeIndex = a.getInt(
            R.styleable.hs_beacon_BeaconComposerBottomBar_hs_beacon_compose_type,
            ComposeType.NEW_MESSAGE.ordinal
        )

        composeType =
                ComposeType.values()[composeTypeIndex]

        a.recycle()
    }

    private fun updateSendText() {
        val text = when (composeType) {
            ComposeType.NEW_MESSAGE -> {
                stringResolver.newMessageSendText()
            }

            ComposeType.REPLY -> {
                stringResolver.replySendText()
            }
        }

        send.text = text
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The children must be inflated before send is touched below, because its lazy lookup runs
        // on first access.
        inflate(context, R.layout.hs_beacon_view_composer_bottom_bar, this)

        send.applyBeaconTextColour(colours)
        send.setEnabledAndApplyBackgroundColor(false, colours)
        updateSendText()
    }

    private fun bindClicks(onAttachmentClick: () -> Unit, onFormSubmitted: () -> Unit) {
        attachment.show()
        attachment.setOnClickListener { onAttachmentClick() }
        send.setOnClickListener { onFormSubmitted() }
    }

    fun configure(
        hasAttachmentsSupport: Boolean,
        shouldDisableAttachment: Boolean,
        wasFormTouched: Boolean,
        attachmentClick: () -> Unit,
        sendClick: () -> Unit
    ) {

        if (hasAttachmentsSupport) {
            attachment.show()
            bindClicks(attachmentClick, sendClick)
        } else {
            attachment.hide()
        }

        // This is applied whether or not attachments are supported, so a hidden icon still carries
        // the enabled flag.
        attachment.isEnabled = !shouldDisableAttachment
        send.setOnClickListener { sendClick() }
        send.setEnabledAndApplyBackgroundColor(wasFormTouched, colours)
    }

    enum class ComposeType {
        NEW_MESSAGE,
        REPLY
    }
}
