/*
 * Declares the Retrofit endpoints the Beacon UI calls: configuration and agent lookups, chat
 * tokens, conversations and their threads, attachments, customer identity and push registration.
 * Most calls take an Authorization header value and a beaconId path segment, and each returns an
 * unexecuted Call that the caller runs with execute or enqueue. The companion Factory binds the
 * interface to an OkHttpClient and a Moshi converter, which handles the JSON models, while
 * ResponseBody and Void results are handled by Retrofit itself.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconPushDevice
import com.melvinia.beacon.internal.core.model.BeaconPushToken
import com.melvinia.beacon.internal.model.BeaconAgentsApi
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationBody
import com.melvinia.beacon.internal.model.BeaconConversationReplyBody
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.model.BeaconCustomFieldApi
import com.melvinia.beacon.internal.model.BeaconCustomerBody
import com.melvinia.beacon.internal.model.BeaconCustomerStatusApi
import com.melvinia.beacon.internal.model.TokenApi
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface BeaconUiApiService {

    @GET
    fun agents(
        @Url url: String
    ): Call<BeaconAgentsApi>

    @GET
    fun beacon(
        @Url url: String
    ): Call<BeaconConfig>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null deviceId or name yields
     * a request without it.
     */
    @GET("{beaconId}/chat/token")
    fun chatToken(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Query("deviceId") deviceId: String?,
        @Query("name") name: String?
    ): Call<TokenApi>

    @GET("{beaconId}/conversations/{conversationId}")
    fun conversation(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String
    ): Call<BeaconConversation>

    /**
     * Threads come one page at a time; the caller picks the page number and asks for further pages
     * itself.
     */
    @GET("{beaconId}/conversations/{conversationId}/threads")
    fun conversationThreads(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Query("page") page: Int
    ): Call<BeaconConversationThreadsApi>

    @GET("{beaconId}/conversations")
    fun conversations(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Query("page") page: Int
    ): Call<BeaconConversationsApi>

    @GET("{beaconId}/conversations/count")
    fun conversationsCount(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String
    ): Call<BeaconConversationsCountApi>

    /**
     * Call<Void> discards the response body, so success is read from the status code alone.
     */
    @POST("{beaconId}/conversations")
    fun createConversation(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Body body: BeaconConversationBody
    ): Call<Void>

    /**
     * Unlike most endpoints here this one sends no Authorization header, so it can be called
     * without a token.
     */
    @GET("{beaconId}/fields/contact-form")
    fun customFields(
        @Path("beaconId") beaconId: String
    ): Call<BeaconCustomFieldApi>

    /**
     * The raw ResponseBody is streamed, so the caller must read and close it.
     */
    @GET("{beaconId}/attachments/{attachmentId}")
    fun downloadAttachment(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Path("attachmentId") attachmentId: String
    ): Call<ResponseBody>

    @GET("{beaconId}/conversations/{conversationId}/attachments/{attachmentId}")
    fun downloadThreadAttachment(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Path("attachmentId") attachmentId: String
    ): Call<ResponseBody>

    @DELETE("{beaconId}/attachments/{attachmentId}")
    fun deleteAttachment(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Path("attachmentId") attachmentId: String
    ): Call<ResponseBody>

    @PUT("{beaconId}/customers")
    fun identifyCustomer(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Body body: BeaconCustomerBody
    ): Call<BeaconCustomerStatusApi>

    /**
     * The Kotlin parameter appId fills the vendorId path segment; the device id also goes in the
     * path, and the token itself travels in the body.
     */
    @PUT("{beaconId}/mobile-apps/{vendorId}/push-tokens/{deviceId}")
    fun registerPushToken(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Path("vendorId") appId: String,
        @Path("deviceId") deviceId: String,
        @Body body: BeaconPushToken
    ): Call<ResponseBody>

    @POST("{beaconId}/conversations/{conversationId}/reply")
    fun sendReply(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Body body: BeaconConversationReplyBody
    ): Call<Void>

    @PUT("{beaconId}/conversations/{conversationId}/mobile-subscriber")
    fun subscribeToConversation(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Body body: BeaconPushDevice
    ): Call<ResponseBody>

    @Multipart
    @POST("{beaconId}/attachments")
    fun uploadAttachment(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Part multipart: MultipartBody.Part
    ): Call<ResponseBody>

    companion object Factory {

        // Must end with "/" for the relative endpoint paths to keep the "v1" segment; Retrofit
        // rejects a base URL without it. The beacon.api.url system property points it elsewhere.
        private var baseUrl = System.getProperty("beacon.api.url", "https://api.support.example/v1/")

        // Builds a new Retrofit instance on every call, using baseUrl as it stands then, so the
        // returned service is worth keeping rather than recreating per request.
        fun createService(okHttpClient: OkHttpClient): BeaconUiApiService {
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()

            // create returns a dynamic proxy that turns each annotated method into a Call; a
            // malformed method annotation surfaces when that method is first invoked.
            return retrofit.create(BeaconUiApiService::class.java)
        }
    }
}
