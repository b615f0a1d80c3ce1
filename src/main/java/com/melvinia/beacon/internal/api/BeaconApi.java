package com.melvinia.beacon.internal.api;

import com.melvinia.beacon.internal.core.model.BeaconArticle;
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi;
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion;
import com.melvinia.beacon.internal.core.model.BeaconConfig;
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue;
import com.melvinia.beacon.internal.model.BeaconAgent;
import com.melvinia.beacon.internal.model.BeaconConversation;
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi;
import com.melvinia.beacon.internal.model.BeaconConversationsApi;
import com.melvinia.beacon.internal.model.BeaconCustomField;
import com.melvinia.beacon.internal.model.BeaconCustomerStatus;
import com.melvinia.beacon.internal.model.TimelineEvent;
import com.melvinia.beacon.internal.store.Attachment;
import com.melvinia.beacon.internal.store.FormFieldValues;
import com.melvinia.beacon.model.BeaconUser;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Methods taking a Continuation are Kotlin suspend functions as seen from Java. Their Object
 * return is either the result or the coroutine suspension marker, and the real value arrives
 * through the continuation. Call them from Kotlin coroutines, not directly from Java.
 */
public interface BeaconApi {

   /**
    * The only callback-based call; the result comes back through ApiCallback instead of a
    * continuation.
    */
   void submitAsync(@NotNull String endpoint, @NotNull String method, @NotNull ApiCallback callback);

   @Nullable Object fetchConfig(@NotNull Continuation<? super BeaconConfig> continuation) throws IOException;

   @Nullable Object fetchSuggestions(@NotNull Continuation<? super List<BeaconArticleSuggestion>> continuation) throws IOException;

   /**
    * page selects which page of search results to fetch for the query.
    */
   @Nullable Object searchArticles(@NotNull String query, int page, @NotNull Continuation<? super BeaconArticleSearchApi> continuation) throws IOException;

   @Nullable Object fetchArticle(@NotNull String articleId, @NotNull Continuation<? super BeaconArticle> continuation) throws IOException;

   @Nullable Object fetchCustomerStatus(@NotNull BeaconUser user, @NotNull Continuation<? super BeaconCustomerStatus> continuation);

   @Nullable Object fetchAgents(@NotNull Continuation<? super List<BeaconAgent>> continuation) throws IOException;

   /**
    * customFields and timelineEvents may be null; the result is a String.
    */
   @Nullable Object sendMessage(@NotNull FormFieldValues formFieldValues, @Nullable List<BeaconCustomFieldValue> customFields, @Nullable List<? extends TimelineEvent> timelineEvents, @NotNull Continuation<? super String> continuation);

   @Nullable Object fetchUnreadCount(@NotNull Continuation<? super Integer> continuation) throws IOException;

   @Nullable Object fetchCustomFields(@NotNull Continuation<? super List<BeaconCustomField>> continuation) throws IOException;

   /**
    * Conversation lists are fetched one page at a time.
    */
   @Nullable Object getConversations(int page, @NotNull Continuation<? super BeaconConversationsApi> continuation) throws IOException;

   @Nullable Object fetchConversation(@NotNull String conversationId, @NotNull Continuation<? super BeaconConversation> continuation) throws IOException;

   /**
    * Threads of one conversation are paged separately from the conversation list.
    */
   @Nullable Object fetchThreads(@NotNull String conversationId, int page, @NotNull Continuation<? super BeaconConversationThreadsApi> continuation) throws IOException;

   @Nullable Object markRead(@NotNull String conversationId, @NotNull Continuation<? super Boolean> continuation);


    @Nullable
    Object archiveConversation(@NotNull String conversationId, @NotNull Continuation<? super Boolean> continuation);

    /**
     * The file content travels as a multipart part alongside the Attachment model.
     */
    @Nullable Object uploadAttachment(@NotNull Attachment attachment, @NotNull MultipartBody.Part fileBody, @NotNull Continuation<? super String> continuation);

    @Nullable Object updateConversationTags(@NotNull String conversationId, @NotNull String status, @NotNull List<String> tags, @NotNull Continuation<? super Unit> continuation);
}
