package com.melvinia.beacon.internal.domain.conversations

import android.os.Looper
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.core.chat.ChatController
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.ContextCache
import com.melvinia.beacon.internal.common.cookies.AndroidContextHolder
import com.melvinia.beacon.internal.domain.conversations.data.ConversationDataSource
import com.melvinia.beacon.internal.domain.conversations.data.ConversationRepository
import com.melvinia.beacon.internal.domain.conversations.data.ConversationUseCase
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationActions
import com.melvinia.beacon.internal.store.ConversationsState
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The previous-messages list: its store, use cases and repository as the Koin graph joins them.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val datastore = BeaconDatastore(context).apply { setBeaconId("YOUR_BEACON_ID") }
    private val repository = ChatController(
        HelpDeskStub.remoteApi(context, datastore, AndroidContextHolder(context)),
        datastore, ContextCache(context, datastore), BeaconStringResolver(context, datastore)
    )
    private val conversations = ConversationRepository(datastore, ConversationDataSource(datastore, repository))
    private val viewModel = BeaconViewModel(
        ConversationsReducer(conversations, ConversationUseCase(datastore, conversations))
    )

    private fun settled(): ViewState {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = viewModel.viewState().value
            if (state != null && state !is ViewState.EmptyState) return state
            Thread.sleep(5)
        }
        throw AssertionError("no state arrived")
    }

    @Test
    fun askedForTheEmailThenShowsThatCustomersConversations() {
        viewModel.dispatch(ConversationActions.LoadFirstPageAction)
        assertEquals(ConversationsState.ConversationsEmptyState, settled())

        viewModel.dispatch(StoreAction.SetEmail("demo@"))
        assertEquals(ConversationsState.ConversationsNoNetworkState, settled())

        viewModel.dispatch(StoreAction.SetEmail("demo@elmedex.example"))
        val loaded = settled() as ConversationsState.ConversationsLoadedState
        assertEquals(listOf("1000"), loaded.conversations().map { it.id })
        assertTrue(datastore.isLoggedIn)
    }
}
