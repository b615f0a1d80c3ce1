package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.ui.R

/**
 * The pictures of up to five agents in a row, filled from the middle slot outwards.
 */
class BeaconAgentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val viewCache = HashMap<Int, View?>()
    private val avatars by lazy<List<BeaconAvatarView>>(AgentAvatarsLookup(this))

    init {
        inflate(context, R.layout.hs_beacon_view_agents, this)
    }

    /**
     * The child with this id, looked up once and then kept.
     */
    fun findCachedViewById(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }

    /**
     * Agents past the fifth are left out, and slots without an agent are hidden. An agent's slot
     * shows their picture, and is hidden when they have none or it fails to load.
     */
    fun setAgents(agents: List<BeaconAgent>) {
        avatars.forEachIndexed { index, avatar ->
            val agent = agents.getOrNull(index)
            if (agent == null) {
                avatar.hide()
            } else {
                avatar.visibility = View.VISIBLE
                avatar.showImage(agent.image)
            }
        }
    }
}
