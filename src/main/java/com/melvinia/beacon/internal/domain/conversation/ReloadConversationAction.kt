package com.melvinia.beacon.internal.domain.conversation

internal class ReloadConversationAction(
    private val activity: BeaconConversationActivity
) : () -> Unit {
    override fun invoke() {
        reload()
    }

    /**
     * A reload just re-runs activity.fetchConversation(); no state is cleared here first.
     */
    private fun reload() {
        activity.fetchConversation()
    }
}
