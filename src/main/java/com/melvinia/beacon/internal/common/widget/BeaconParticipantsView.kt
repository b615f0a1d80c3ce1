/*
 * Shows up to five participant avatars from a list, filling the slots in a fixed order and hiding
 * any slots left unfilled. The child layout is inflated in onFinishInflate, and the avatar slots
 * are found on first use in showParticipants.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.model.BeaconConversationParticipant
import com.melvinia.beacon.ui.R

internal class BeaconParticipantsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val avatarFive by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_five)
    }

    private val avatarFour by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_four)
    }

    private val avatarThree by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_three)
    }

    private val avatarTwo by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_two)
    }

    private val avatarOne by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_one)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(context, R.layout.hs_beacon_view_participants, this)
    }

    fun showParticipants(agents: List<BeaconConversationParticipant>) {
        // Slots are filled from five down to one: with two agents, agents[0] goes to avatarFive
        // and agents[1] to avatarFour, and the other three are hidden; agents past the fifth are
        // ignored.
        arrayOf(avatarFive, avatarFour, avatarThree, avatarTwo, avatarOne)
            .forEachIndexed { index, avatarView ->
                if (index < agents.size) {
                    agents[index].bindParticipant(avatarView)
                } else {
                    avatarView.hide()
                }
            }
    }

    private fun BeaconConversationParticipant.bindParticipant(
        avatarView: BeaconAvatarView
    ) {
        avatarView.apply {
            // Visibility is reset because an earlier call with fewer agents may have hidden this
            // slot.
            visibility = View.VISIBLE
            showAvatar(initials, image)
        }
    }
}
