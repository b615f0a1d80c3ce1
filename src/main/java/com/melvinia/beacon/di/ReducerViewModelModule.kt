/*
 * Registers the per-screen state holders under Koin qualifiers built from enum constant names:
 * ReducerKey names for the reducers and middlewares, ScreenKey names for the BeaconViewModel
 * entries. Most screens get a pair declared the same way, the reducer entry first and then the
 * view model entry, which is also flagged as an Android view model. Every entry is Kind.Factory,
 * so each lookup yields a fresh instance instead of a shared one. Because several entries share a
 * type, callers must ask with both the matching type and the named qualifier.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.attachment.download.DownloadActionDispatcher
import com.melvinia.beacon.internal.domain.article.ArticleReducer
import com.melvinia.beacon.internal.domain.config.ConfigStore
import com.melvinia.beacon.internal.domain.conversation.ConversationMiddleware
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyViewModel
import com.melvinia.beacon.internal.domain.conversations.ConversationsReducer
import com.melvinia.beacon.internal.domain.message.ContactFormReducer
import com.melvinia.beacon.internal.domain.search.SearchMiddleware
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsReducer
import com.melvinia.beacon.internal.store.BeaconViewModel
import org.koin.android.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.qualifier.named

// Registers a named reducer factory per screen, and a named view model factory for most screens.
internal object ReducerViewModelModule : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    // named(...) takes the enum constant's name string, so renaming a ReducerKey or ScreenKey
    // constant changes the qualifier that every lookup must use.
    val configReducer = BeanDefinition<ConfigStore>(named(ReducerKey.CONFIG_REDUCER.name), null, ConfigStore::class)
    configReducer.definition = ConfigInteractorDefinition
    // With the Factory kind, two lookups get separate ConfigStore instances rather than one shared
    // store.
    configReducer.kind = Kind.Factory
    // Options(false, false) keeps the entry lazy and does not let it replace, or be replaced by,
    // another ConfigStore definition with the same name.
    module.declareDefinition(configReducer, Options(false, false))

    // All eight view model entries share the type BeaconViewModel, so the ScreenKey name is the
    // only thing that tells CONFIG apart from the other screens.
    val configViewModel = BeanDefinition<BeaconViewModel>(named(ScreenKey.CONFIG.name), null, BeaconViewModel::class)
    configViewModel.definition = ConfigReducerViewModelDefinition
    configViewModel.kind = Kind.Factory
    module.declareDefinition(configViewModel, Options(false, false))
    // setIsViewModel marks this same BeanDefinition object, which the module already holds after
    // declareDefinition, so the flag still reaches the registered entry.
    configViewModel.setIsViewModel()

    val suggestionsReducer = BeanDefinition<SuggestionsReducer>(named(ReducerKey.SUGGESTIONS_REDUCER.name), null, SuggestionsReducer::class)
    suggestionsReducer.definition = SuggestionsInteractorDefinition
    suggestionsReducer.kind = Kind.Factory
    module.declareDefinition(suggestionsReducer, Options(false, false))

    val suggestionsViewModel = BeanDefinition<BeaconViewModel>(named(ScreenKey.SUGGESTIONS.name), null, BeaconViewModel::class)
    suggestionsViewModel.definition = SuggestionsReducerViewModelDefinition
    suggestionsViewModel.kind = Kind.Factory
    module.declareDefinition(suggestionsViewModel, Options(false, false))
    suggestionsViewModel.setIsViewModel()

    // The SEARCH_REDUCER qualifier names a SearchMiddleware, so a reducer key does not fix the
    // class; the type given at lookup has to match the class declared in each entry.
    val searchReducer = BeanDefinition<SearchMiddleware>(named(ReducerKey.SEARCH_REDUCER.name), null, SearchMiddleware::class)
    searchReducer.definition = SearchInteractorDefinition
    searchReducer.kind = Kind.Factory
    module.declareDefinition(searchReducer, Options(false, false))

    val searchViewModel = BeanDefinition<BeaconViewModel>(named(ScreenKey.SEARCH.name), null, BeaconViewModel::class)
    searchViewModel.definition = SearchReducerViewModelDefinition
    searchViewModel.kind = Kind.Factory
    module.declareDefinition(searchViewModel, Options(false, false))
    searchViewModel.setIsViewModel()

    val sendMessageReducer = BeanDefinition<ContactFormReducer>(named(ReducerKey.SEND_MESSAGE_REDUCER.name), null, ContactFormReducer::class)
    sendMessageReducer.definition = SendMessageInteractorDefinition
    sendMessageReducer.kind = Kind.Factory
    module.declareDefinition(sendMessageReducer, Options(false, false))

    val sendMessageViewModel = BeanDefinition<BeaconViewModel>(named(ScreenKey.SEND_MESSAGE.name), null, BeaconViewModel::class)
    sendMessageViewModel.definition = SendMessageReducerViewModelDefinition
    sendMessageViewModel.kind = Kind.Factory
    module.declareDefinition(sendMessageViewModel, Options(false, false))
    sendMessageViewModel.setIsViewModel()

    val articleReducer = BeanDefinition<ArticleReducer>(named(ReducerKey.ARTICLE_REDUCER.name), null, ArticleReducer::class)
    articleReducer.definition = ArticleInteractorDefinition
    articleReducer.kind = Kind.Factory
    module.declareDefinition(articleReducer, Options(false, false))

    val articleViewModel = BeanDefinition<BeaconViewModel>(named(ScreenKey.ARTICLE.name), null, BeaconViewModel::class)
    articleViewModel.definition = ArticleViewModelFactory
    articleViewModel.kind = Kind.Factory
    module.declareDefinition(articleViewModel, Options(false, false))
    articleViewModel.setIsViewModel()

    val conversationsReducer = BeanDefinition<ConversationsReducer>(named(ReducerKey.CONVERSATIONS_REDUCER.name), null, ConversationsReducer::class)
    conversationsReducer.definition = ConversationsReducerFactory
    conversationsReducer.kind = Kind.Factory
    module.declareDefinition(conversationsReducer, Options(false, false))

    val conversationsViewModel = BeanDefinition<BeaconViewModel>(named(ScreenKey.CONVERSATIONS.name), null, BeaconViewModel::class)
    conversationsViewModel.definition = ConversationsViewModelFactory
    conversationsViewModel.kind = Kind.Factory
    module.declareDefinition(conversationsViewModel, Options(false, false))
    conversationsViewModel.setIsViewModel()

    // ATTACHMENT_REDUCER is the only reducer key here with no view model declared after it, so its
    // DownloadActionDispatcher is looked up on its own by name.
    val attachmentReducer = BeanDefinition<DownloadActionDispatcher>(named(ReducerKey.ATTACHMENT_REDUCER.name), null, DownloadActionDispatcher::class)
    attachmentReducer.definition = DownloadActionDispatcherFactory
    attachmentReducer.kind = Kind.Factory
    module.declareDefinition(attachmentReducer, Options(false, false))

    val conversationReducer = BeanDefinition<ConversationMiddleware>(named(ReducerKey.CONVERSATION_REDUCER.name), null, ConversationMiddleware::class)
    conversationReducer.definition = ConversationMiddlewareFactory
    conversationReducer.kind = Kind.Factory
    module.declareDefinition(conversationReducer, Options(false, false))

    val conversationViewModel = BeanDefinition<BeaconViewModel>(named(ScreenKey.CONVERSATION.name), null, BeaconViewModel::class)
    conversationViewModel.definition = ConversationViewModelFactory
    conversationViewModel.kind = Kind.Factory
    module.declareDefinition(conversationViewModel, Options(false, false))
    conversationViewModel.setIsViewModel()

    // COMPOSE_REPLY_REDUCER resolves to a ReplyViewModel, yet it is registered as a plain Factory
    // without setIsViewModel; only the BeaconViewModel entry under COMPOSE_REPLY gets that flag.
    val composeReplyReducer = BeanDefinition<ReplyViewModel>(named(ReducerKey.COMPOSE_REPLY_REDUCER.name), null, ReplyViewModel::class)
    composeReplyReducer.definition = ReplyViewModelFactory
    composeReplyReducer.kind = Kind.Factory
    module.declareDefinition(composeReplyReducer, Options(false, false))

    val composeReplyViewModel = BeanDefinition<BeaconViewModel>(named(ScreenKey.COMPOSE_REPLY.name), null, BeaconViewModel::class)
    composeReplyViewModel.definition = ComposeReplyViewModelDefinition
    composeReplyViewModel.kind = Kind.Factory
    module.declareDefinition(composeReplyViewModel, Options(false, false))
    // A new screen follows the same pattern: one ReducerKey entry, then one ScreenKey
    // BeaconViewModel entry declared and flagged.
    composeReplyViewModel.setIsViewModel()
  }
}
