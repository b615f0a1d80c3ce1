/*
 * Keeps one draft string per conversation in a private shared-preferences file, using the
 * conversation id itself as the key; writes use apply, so they reach disk in the background.
 */
package com.melvinia.beacon.internal.core.data

import android.content.Context

/**
 * Keeps the unsent reply of each conversation between runs.
 */
class BeaconDraftsProvider(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The draft, or "" when there is none. */
    fun conversationDraft(conversationId: String): String = preferences.getString(conversationId, "")!!

    fun setConversationDraft(conversationId: String, draft: String) {
        preferences.edit().putString(conversationId, draft).apply()
    }

    fun resetConversationDraft(conversationId: String) {
        preferences.edit().remove(conversationId).apply()
    }

    /**
     * A draft saved as an empty string counts as no draft, the same as a removed key.
     */
    fun conversationHasDraft(conversationId: String) = conversationDraft(conversationId).isNotEmpty()

    companion object {
        private const val PREFERENCES = "com.melvinia.beacon.drafts"
    }
}
