/*
 * Turns conversation store actions into view states through BaseStore's setState. Loading a
 * conversation or a page of threads fetches from the repository on ioContext and flattens message
 * threads and other threads' transcript events into one BeaconThreadUI list. Download actions go
 * to the attachment dispatcher, whose resulting state is set as-is, and any other action resets to
 * Idle. Each loader first publishes an empty state, then either a loaded state or an error state
 * carrying the throwable, all launched in GlobalScope.
 */
package com.melvinia.beacon.internal.domain.conversation

import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.attachment.download.DownloadActionDispatcher
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.extensions.formatForConversationTitle
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThread
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationType
import com.melvinia.beacon.internal.model.BeaconConversationUI
import com.melvinia.beacon.internal.model.BeaconThreadAuthor
import com.melvinia.beacon.internal.model.BeaconThreadInfo
import com.melvinia.beacon.internal.model.BeaconThreadUI
import com.melvinia.beacon.internal.model.BeaconTranscriptEvent
import com.melvinia.beacon.internal.store.BaseStore
import com.melvinia.beacon.internal.store.ConversationActions
import com.melvinia.beacon.internal.store.DownloadAction
import com.melvinia.beacon.internal.store.ConversationState
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConversationMiddleware(
    private val repository: ArticleSearchRepository,
    private val attachmentReducer: DownloadActionDispatcher,
    private val draftsProvider: BeaconDraftsProvider,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseStore() {

    /**
     * Written only by loadConversation, on ioContext and before the fetch, so after a failed fetch
     * it still holds the newly requested id; loadThreadsPage takes its id as a parameter that
     * shadows this field.
     */
    private lateinit var conversationId: String

    private fun toThreadUI(thread: BeaconConversationThread) =
        with(thread) {
            // A null creator maps to Unknown, the current user to Self, and anyone else to
            // Customer built from the creator's initials, name and image.
            val author = when {
                createdBy == null -> BeaconThreadAuthor.Unknown
                createdBy.isSelf -> BeaconThreadAuthor.Self
                else -> BeaconThreadAuthor.Customer(
                    createdBy.initials,
                    createdBy.name,
                    createdBy.image
                )
            }

            BeaconThreadUI(
                body = body,
                author = author,
                createdAt = createdAt,
                attachments = attachments
            )
        }

    private fun toTranscriptEventUI(
        event: BeaconTranscriptEvent,
        agents: List<BeaconAgent>
    ) = with(event) {
        val id = event.author.id
        val author = (!event.author.isSelf).let { isNotSelf ->
            if (isNotSelf) {
                // The agent is found by matching the event author's id; if no agent in the
                // transcript has that id, !! throws a NullPointerException, which aborts the whole
                // list and surfaces as the calling loader's error state.
                agents.firstOrNull { it.id == id }!!.let { agent ->
                    BeaconThreadAuthor.Customer(agent.initials, agent.name, agent.image)
                }
            } else {
                BeaconThreadAuthor.Self
            }
        }

        BeaconThreadUI(
            body = body,
            author = author,
            createdAt = createdAt,
            attachments = attachments
        )
    }

    /**
     * Message threads give one entry each; other threads give one entry per transcript event, in
     * event order, and nothing when their transcript is null. For example a message thread plus a
     * transcript with three events yields four entries.
     */
    private fun buildThreadList(threads: List<BeaconConversationThread>): List<BeaconThreadUI> {
        val entries = mutableListOf<BeaconThreadUI>()
        // sortedWith returns a new list, so the caller's thread list keeps its order.
        val threadsSorted = threads.sortedWith(CreatedAtDescComparator())

        threadsSorted.forEach { thread ->

            if (thread.type == BeaconConversationType.message) {
                entries.add(toThreadUI(thread))
            } else {
                if (thread.transcript != null) {
                    val agentList = thread.transcript.agents
                    val events = thread.transcript.events
                    events.forEach { event ->
                        entries.add(toTranscriptEventUI(event, agentList))
                    }
                }
            }
        }

        return entries
    }

    private fun loadConversation(newConversationId: String) {
        GlobalScope.launch(uiContext) {
            try {
                // Published on uiContext before the fetch starts, replacing whatever the screen
                // showed.
                setState(ViewState.EmptyState)

                val conversationUI = withContext(ioContext) {
                    conversationId = newConversationId
                    val conversation: BeaconConversation = repository.getConversation(conversationId)

                    val firstThread = conversation.firstThread
                    val formattedDate = firstThread.createdAt.formatForConversationTitle()

                    val threadInfo = BeaconThreadInfo(
                        id = conversation.id,
                        previewText = formattedDate
                    )

                    val entries = buildThreadList(conversation.threads)
                    val hasExistingDraft = draftsProvider.conversationHasDraft(conversationId)

                    // More entries remain when the reported count exceeds the threads returned:
                    // threadCount 25 with 10 threads gives true, 10 with 10 gives false.
                    val hasMoreEntries = conversation.threadCount > conversation.threads.size

                    val subject = conversation.subject
                    // A null or blank subject such as "  " falls back to the first thread's
                    // formatted creation date, the same text used as the preview.
                    val conversationTitle = if (subject != null && subject.isNotBlank()) {
                        subject
                    } else {
                        firstThread.createdAt.formatForConversationTitle()
                    }

                    BeaconConversationUI(
                        conversationTitle = conversationTitle,
                        threadInfo = threadInfo,
                        threads = entries,
                        hasExistingDraft = hasExistingDraft,
                        hasMoreEntries = hasMoreEntries
                    )
                }

                // Set after withContext returns, so the loaded state is published on uiContext.
                setState(
                    ConversationState.ConversationLoadedState(
                        conversationUI = conversationUI
                    )
                )
            } catch (throwable: Throwable) {
                // Any failure here, including the agent lookup, ends in ConversationErrorState
                // carrying the throwable.
                setState(
                    ConversationState.ConversationErrorState(
                        throwable
                    )
                )
            }
        }
    }

    private fun loadThreadsPage(conversationId: String, page: Int) {
        GlobalScope.launch(uiContext) {
            try {
                // Unlike loadConversation this publishes ViewState.EmptyViewState, and the page
                // state below is set from inside ioContext rather than after returning to
                // uiContext.
                setState(ViewState.EmptyViewState)

                withContext(ioContext) {
                    val threadsPage: BeaconConversationThreadsApi =
                        repository.getThreadsPage(conversationId, page)

                    val threads = buildThreadList(threadsPage.items)
                    setState(
                        ConversationState.ThreadsPageState(
                            threads = threads,
                            hasMoreEntries = threadsPage.paging.hasMore()
                        )
                    )
                }
            } catch (throwable: Throwable) {
                // Page failures give the generic ViewState.ErrorState, not ConversationErrorState.
                setState(ViewState.ErrorState(throwable))
            }
        }
    }

    override fun reduce(action: StoreAction, previousState: ViewState) {
        when (action) {
            is ConversationActions.LoadConversationAction -> loadConversation(action.conversationId)
            is ConversationActions.LoadPageAction -> loadThreadsPage(action.conversationId, action.page)
            is DownloadAction -> {
                // The dispatcher's callback supplies a view state that is set directly; its second
                // argument is ignored.
                attachmentReducer.dispatch(action) { attachmentsViewState, _ ->
                    setState(attachmentsViewState)
                }
            }
            else -> setState(ViewState.Idle)
        }
    }
}
