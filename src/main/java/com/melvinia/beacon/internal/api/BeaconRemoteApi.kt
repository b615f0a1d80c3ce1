/*
 * Implements BeaconApi by turning each call into a request on one of two Retrofit services and
 * turning the reply into a value or a thrown exception. Most calls are scoped by the beacon id
 * from the datastore. Conversation, customer and push calls also carry an auth header rebuilt from
 * the datastore on every call. Docs calls save response cookies on success, and a few calls map a
 * 404 to false or zero instead of failing. Suspend calls return the decoded body or the
 * Resource-ID header of a created resource, while downloadAttachment reports through a callback.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.common.cookies.CookieStore
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.core.model.BeaconPushDevice
import com.melvinia.beacon.internal.core.model.BeaconPushToken
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationBody
import com.melvinia.beacon.internal.model.BeaconConversationReplyBody
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomerBody
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.FormFieldValues
import com.melvinia.beacon.model.BeaconUser
import java.net.HttpURLConnection
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.awaitResponse
import ru.gildor.coroutines.retrofit.awaitResult
import ru.gildor.coroutines.retrofit.getOrThrow

/**
 * Holds no mutable state of its own, so every result depends on what the datastore returns at call
 * time.
 */
internal class BeaconRemoteApi(
    private val datastore: BeaconDatastore,
    private val uiApiService: BeaconUiApiService,
    private val coreApiService: BeaconApiService,
    private val cookiePersister: CookieStore
) : BeaconApi {

    // The docs host; the beacon.cdn.url system property points it elsewhere.
    private val cdnUrl = System.getProperty("beacon.cdn.url", "https://beacon-cdn.example/v1/")

    /**
     * Format template whose %s takes the beacon id, so an id of abc gives cdnUrl +
     * "abc/docs/suggestions"; the full URL goes to the service instead of a relative path.
     */
    private val suggestionsUrl =
        cdnUrl + "%s/docs/suggestions"

    /**
     * Same %s template scheme as suggestionsUrl, for the agent list.
     */
    private val agentsUrl =
        cdnUrl + "%s/agents"

    /**
     * Formats to the CDN base followed directly by the beacon id, which is where the config is
     * read.
     */
    private val beaconUrl =
        cdnUrl + "%s"

    /**
     * Header that carries the new conversation id on a successful create in sendMessage.
     */
    private val resourceIdHeader = "Resource-ID"

    // Signed users authenticate with their signature, everyone else with the install id
    private fun buildAuthHeader(): String {
        // Read once, and used in both header forms.
        val email = datastore.getEmail()
        var authIDs = datastore.getSignature()

        return StringBuilder().run {
            // A basic auth type forces the DeviceId form even when a signature is stored, so the
            // Signature form needs a non-basic type and a non-empty signature.
            if (datastore.getAuthType() == BeaconAuthType.basic || authIDs.isEmpty()) {
                authIDs = datastore.getInstallId()
                append("Beacon Email=")
                append(email)
                append(",DeviceId=")
                append(authIDs)
            } else {
                // Produces, for example, "Beacon Email=<email>,Signature=<sig>" with no spaces
                // after the comma.
                append("Beacon Email=")
                append(email)
                append(",Signature=")
                append(authIDs)
            }
            toString()
        }
    }

    @Throws(Throwable::class)
    private fun handleNotFoundAsFalse(response: Response<ResponseBody>): Boolean {
        // Callers pass only unsuccessful responses, so a 404 becomes false and any other status
        // throws HttpException with that response.
        when (response.code()) {
            HttpURLConnection.HTTP_NOT_FOUND -> {
                return false
            }
            else -> {
                throw HttpException(response)
            }
        }
    }

    @Throws(Throwable::class)
    private fun handleNotFoundAsZero(error: Result.Error): Int {
        // A 404 means no count exists and reads as zero, while any other HTTP error rethrows the
        // exception already held in the result.
        when (error.response.code()) {
            HttpURLConnection.HTTP_NOT_FOUND -> {
                return 0
            }
            else -> {
                throw error.exception
            }
        }
    }

    override suspend fun fetchAgents(): List<BeaconAgent> {
        // getOrThrow throws on an HTTP error or a transport failure, so only a successful body
        // reaches items.
        return uiApiService
            .agents(String.format(agentsUrl, datastore.getBeaconId()))
            .awaitResult()
            .getOrThrow()
            .items
    }

    override suspend fun fetchConfig(): BeaconConfig? {
        return uiApiService
            .beacon(String.format(beaconUrl, datastore.getBeaconId()))
            .awaitResult()
            .getOrThrow()
    }

    /**
     * Sends the signed or device auth header so the server can check that this conversation
     * belongs to the user.
     */
    override suspend fun fetchConversation(conversationId: String): BeaconConversation? {
        return uiApiService
            .conversation(buildAuthHeader(), datastore.getBeaconId(), conversationId)
            .awaitResult()
            .getOrThrow()
    }

    override suspend fun getConversations(page: Int): BeaconConversationsApi? {
        return uiApiService
            .conversations(buildAuthHeader(), datastore.getBeaconId(), page)
            .awaitResult()
            .getOrThrow()
    }

    override suspend fun fetchThreads(
        conversationId: String,
        page: Int
    ): BeaconConversationThreadsApi? {
        return uiApiService
            .conversationThreads(buildAuthHeader(), datastore.getBeaconId(), conversationId, page)
            .awaitResult()
            .getOrThrow()
    }

    override suspend fun searchArticles(query: String?, page: Int): BeaconArticleSearchApi? {
        // The docs service is called with the beacon id and no auth header.
        val result = coreApiService.search(datastore.getBeaconId(), query, page)
            .awaitResult()
        return when (result) {
            is Result.Ok -> {
                // Cookies are saved only on success, and a failed search leaves the stored cookies
                // unchanged.
                cookiePersister.save(result.response)
                result.value
            }
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    override suspend fun fetchUnreadCount(): Int? {
        val result = uiApiService
            .conversationsCount(buildAuthHeader(), datastore.getBeaconId())
            .awaitResult()
        // A 404 comes back as 0, not as null or an exception, so callers see no unread
        // conversations.
        return when (result) {
            is Result.Ok -> result.value.count
            is Result.Error -> handleNotFoundAsZero(result)
            is Result.Exception -> throw result.exception
        }
    }

    override suspend fun fetchCustomFields(): List<BeaconCustomField> {
        return uiApiService
            .customFields(datastore.getBeaconId())
            .awaitResult()
            .getOrThrow()
            .items
    }

    override suspend fun fetchArticle(articleId: String): BeaconArticle? {
        val result = coreApiService.article(datastore.getBeaconId(), articleId)
            .awaitResult()
        return when (result) {
            is Result.Ok -> {
                // Same cookie handling as searchArticles: saved on Ok only, and both failure kinds
                // are rethrown.
                cookiePersister.save(result.response)
                result.value
            }
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    override suspend fun uploadAttachment(
        attachment: Attachment,
        part: MultipartBody.Part
    ): String {
        return uiApiService
            .uploadAttachment(buildAuthHeader(), datastore.getBeaconId(), part)
            .awaitResponse()
            .let { response ->
                if (response.isSuccessful)
                    // OkHttp header lookup ignores case, so this matches the same header as
                    // resourceIdHeader; a success without it still throws HttpException.
                    response.headers().get("Resource-Id")
                        ?: throw HttpException(response)
                else
                    throw HttpException(response)
            }
    }

    override suspend fun sendMessage(
        formValues: FormFieldValues,
        customFields: List<BeaconCustomFieldValue>?,
        timeline: List<TimelineEvent>?
    ):String {
        // Field order must match the BeaconConversationBody constructor, and the timeline is
        // converted to its API shape first.
        val beaconConversationBody =
            BeaconConversationBody(
                formValues.name,
                formValues.subject,
                formValues.message,
                customFields,
                formValues.attachments,
                TimelineEvent.convertTimelineEventListForApi(timeline)
            )

        return uiApiService
            .createConversation(buildAuthHeader(), datastore.getBeaconId(), beaconConversationBody)
            .awaitResponse()
            .let { response ->
                if(response.isSuccessful)
                    // A successful response without the header makes !! throw a
                    // NullPointerException, not HttpException.
                    response.headers().get(resourceIdHeader)!!
                else
                    throw HttpException(response)
            }
    }

    override suspend fun fetchCustomerStatus(user: BeaconUser): BeaconCustomerStatus? {
        val body = BeaconCustomerBody(user.name, user.attributes)
        // The service reply is reduced to its status field, and the name and attributes are all
        // that is sent about the user.
        return uiApiService
            .identifyCustomer(buildAuthHeader(), datastore.getBeaconId(), body)
            .awaitResult()
            .getOrThrow().status
    }

    override suspend fun subscribeToConversation(conversationId: String): Boolean {
        // The device is identified by the install id, the same id the DeviceId auth form uses.
        val conversationSubscriptionRequestResponse = uiApiService.subscribeToConversation(
            buildAuthHeader(),
            datastore.getBeaconId(),
            conversationId,
            BeaconPushDevice(datastore.getInstallId())
        )
            .awaitResponse()

        // Any 2xx counts as subscribed, and the body is not read.
        return if (conversationSubscriptionRequestResponse.isSuccessful) {
            true
        } else {
            handleNotFoundAsFalse(conversationSubscriptionRequestResponse)
        }
    }

    override suspend fun registerPushToken(token: String): Boolean {
        // App id and install id together name the device record the token is stored on.
        val designateDeviceResponse = uiApiService
            .registerPushToken(
                buildAuthHeader(),
                datastore.getBeaconId(),
                datastore.getAppId(),
                datastore.getInstallId(),
                BeaconPushToken(token)
            )
            .awaitResponse()

        return if (designateDeviceResponse.isSuccessful) {
            true
        } else {
            // Same mapping as subscribeToConversation: 404 gives false and any other error throws.
            handleNotFoundAsFalse(designateDeviceResponse)
        }
    }

    override suspend fun fetchSuggestions(): List<BeaconArticleSuggestion> {
        // Uses the core service with a full CDN URL, unlike search and article, and does not save
        // cookies.
        return coreApiService
            .suggestions(String.format(suggestionsUrl, datastore.getBeaconId())).awaitResult()
            .getOrThrow()
            .items
    }

    override suspend fun sendReply(
        conversationId: String,
        message: String,
        tags: List<String>
    ) {
        uiApiService.sendReply(
            buildAuthHeader(),
            datastore.getBeaconId(),
            conversationId,
            BeaconConversationReplyBody(message = message, tags = tags)
        )
            .awaitResponse().run {
                // A 2xx completes with Unit and any other status throws HttpException, so callers
                // learn of failure only by exception.
                if (isSuccessful) {
                    // nothing to do here
                } else {
                    throw HttpException(this)
                }
            }
    }

    override fun downloadAttachment(conversationId: String, attachmentId: String, callback: ApiCallback) {
        // Not suspending: onStart fires before the request is queued, and the result comes later
        // through ResponseBodyCallback on OkHttp's thread.
        callback.onStart()
        uiApiService.downloadThreadAttachment(
            buildAuthHeader(),
            datastore.getBeaconId(), conversationId, attachmentId
        ).enqueue(ResponseBodyCallback(callback))
    }
}
