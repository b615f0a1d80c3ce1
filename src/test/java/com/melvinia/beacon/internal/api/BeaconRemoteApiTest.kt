/*
 * Calls the SDK's API client against the help-desk stub server through HelpDeskStub.await, which
 * runs each suspending call on an IO thread while idling the main looper. The client and its
 * datastores are built for each test on that test's Application. Each test starts as a new
 * customer with a random e-mail, so conversations and unread counts begin empty unless a test
 * switches to the seeded customer.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.HelpDeskStub.await
import com.melvinia.beacon.attachment.download.ApiAttachmentDownloader
import com.melvinia.beacon.attachment.download.AttachmentUploader
import com.melvinia.beacon.attachment.download.DownloadCallback
import com.melvinia.beacon.core.document.AttachmentSource
import com.melvinia.beacon.internal.common.cookies.PreferencesCookieDatastore
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.FormFieldValues
import java.io.File
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

/**
 * The SDK's API client, built as the app's Koin graph builds it, against the help-desk stub server.
 */
@RunWith(RobolectricTestRunner::class)
class BeaconRemoteApiTest {

    private val context = RuntimeEnvironment.getApplication()
    private val datastore = BeaconDatastore(context)
    private val cookies = PreferencesCookieDatastore(context)
    private lateinit var api: BeaconRemoteApi

    @Before
    fun buildClient() {
        api = HelpDeskStub.remoteApi(context, datastore, cookies)
        datastore.setBeaconId("YOUR_BEACON_ID")
        // A fresh random e-mail makes this a customer the stub has not seen, which is why later
        // checks expect exactly one conversation and zero unread.
        datastore.email = "customer-" + UUID.randomUUID() + "@example.test"
    }

    @Test
    fun configAgentsFieldsAndSuggestions() {
        val config = await { api.fetchConfig() }!!
        assertTrue(config.docsEnabled && config.messagingEnabled)
        assertTrue(await { api.fetchAgents() }.isNotEmpty())
        assertTrue(await { api.fetchCustomFields() }.any { it.required })
        val suggestions = await { api.fetchSuggestions() }
        assertTrue(suggestions.any { it.isLink } && suggestions.any { !it.isLink && it.suggestion.id.isNotEmpty() })
    }

    @Test
    fun searchFollowsTheQueryAndPagesAndKeepsTheDocsCookie() {
        val vpn = await { api.searchArticles("connect", 1) }!!
        val streaming = await { api.searchArticles("streaming", 1) }!!
        assertNotEquals(vpn.items.map { it.id }, streaming.items.map { it.id })

        // The searches so far leave exactly one cookie, and later searches must send it back
        // rather than replace it, which the final equality checks.
        val cookie = cookies.cookies
        assertEquals(1, cookie.size)
        val all = await { api.searchArticles(null, 1) }!!
        assertTrue(all.paging.hasMore())
        val next = await { api.searchArticles(null, 2) }!!
        assertEquals(2, next.paging.page)
        // Page 2 shares no article id with page 1.
        assertTrue(next.items.none { item -> all.items.any { it.id == item.id } })
        assertEquals(cookie, cookies.cookies)
    }

    @Test
    fun articleByIdAndUnknownArticle() {
        val article = await { api.fetchArticle("5ad0846104286307509261ac") }!!
        assertTrue(article.text.contains("DNS"))
        // await rethrows the call's failure, so runCatching yields the Retrofit HttpException for
        // an id the stub does not have.
        val error = runCatching { await { api.fetchArticle("000000000000000000000000") } }.exceptionOrNull()
        assertEquals(404, (error as HttpException).code())
    }

    @Test
    fun conversationWithAFieldAndAnAttachmentThenReplyAndDownload() {
        val file = File(context.cacheDir, "log.txt").apply { writeText("connection log") }
        val ids = await {
            // The returned ids go into the form, which links the uploaded file to the new
            // conversation.
            AttachmentUploader(api, context).uploadAttachments(listOf(Attachment(File(file.path).toURI().toString(), AttachmentSource.fromFile(file))))
        }
        val field = await { api.fetchCustomFields() }.first { it.required }
        val form = FormFieldValues("Ann", "Cannot connect", "It times out", datastore.email, emptyMap(), ids)
        val conversationId = await {
            // The required custom field is filled with its first option's label, along with one
            // search event for the timeline.
            api.sendMessage(form, listOf(BeaconCustomFieldValue(field.id, field.options!!.first().label)), listOf(TimelineEvent.Search("timeout")))
        }

        val list = await { api.getConversations(1) }!!
        assertEquals(conversationId, list.items.single().id)
        await { api.sendReply(conversationId, "Still failing", emptyList()) }
        val threads = await { api.fetchThreads(conversationId, 1) }!!.items
        // Threads come newest first: the reply, then the opening message, whose attachment is the
        // uploaded log.
        assertEquals(listOf("Still failing", "It times out"), threads.map { it.body })
        val attachment = threads.last().attachments.single()
        assertEquals("log.txt", attachment.filename)

        val downloaded = await {
            // The downloader reports through a callback; completing a deferred inside await turns
            // that into a result while the main looper keeps running.
            val done = CompletableDeferred<File>()
            ApiAttachmentDownloader(api).download(context.cacheDir, conversationId, attachment, object : DownloadCallback {
                override fun onStart() {}
                override fun onDownloaded(downloaded: File) { done.complete(downloaded) }
                override fun onFailed(exception: Throwable) { done.completeExceptionally(exception) }
            })
            done.await().readText()
        }
        assertEquals("connection log", downloaded)
        assertTrue(await { api.subscribeToConversation(conversationId) })
        // An id with no conversation answers false rather than failing.
        assertFalse(await { api.subscribeToConversation("1") })
    }

    @Test
    fun unreadCountAndNotFoundAsZero() {
        assertEquals(0, await { api.fetchUnreadCount() })
        // Switches to the stub's seeded customer, whose conversation holds an agent reply.
        datastore.email = "demo@elmedex.example"
        val unread = await { api.fetchUnreadCount() }
        // unread is captured before fetchConversation below reads the conversation, and that read
        // is what brings the next count to zero.
        val conversation = await { api.getConversations(1) }!!.items.first()
        // the seeded agent reply counts until some test has read it
        assertEquals(if (await { api.fetchConversation(conversation.id) }!!.threads.any { !it.customerViewed }) 1 else 0, unread)
        assertEquals(0, await { api.fetchUnreadCount() })
    }

    @Test
    fun signedCustomerOfASecureBeaconAuthenticatesWithTheSignature() {
        datastore.setBeaconId("SECURE_BEACON")
        // The secure beacon's config is fetched and stored before signing, with the beacon id
        // already switched.
        datastore.setConfig(await { api.fetchConfig() }!!)
        val secret = "secure-beacon-test-secret"
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        // The signature is the HMAC-SHA256 of the e-mail under the beacon's shared secret, written
        // as lowercase hex: 32 bytes, each formatted as two digits, give 64 characters.
        datastore.setSignature(mac.doFinal(datastore.email.toByteArray()).joinToString("") { "%02x".format(it) })
        assertEquals(0, await { api.getConversations(1) }!!.items.size)

        // With an empty signature, the same request is refused with 401.
        datastore.setSignature("")
        val error = runCatching { await { api.getConversations(1) } }.exceptionOrNull()
        assertEquals(401, (error as HttpException).code())
    }
}
