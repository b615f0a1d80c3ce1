/*
 * Feeds literal JSON through a reflective Moshi adapter into the SDK's model classes, then checks
 * the resulting fields. That covers defaults for keys the JSON leaves out and values derived from
 * other keys. The last two tests need no JSON: one builds a notification from a push data map, and
 * the other checks when suggested articles are valid.
 */
package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionsApi
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconNotification
import com.melvinia.beacon.model.SuggestedArticle
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The help desk's JSON read with the plain reflective Moshi the SDK builds.
 */
class ModelParsingTest {

    /**
     * No extra adapters are added, so every model is read by Moshi's reflective class adapter.
     */
    private val moshi = Moshi.Builder().build()

    /**
     * reified lets T::class choose the adapter, and !! fails the test if the JSON reads as null.
     */
    private inline fun <reified T> parse(json: String): T = moshi.adapter(T::class.java).fromJson(json)!!

    @Test
    fun configReadsNestedOptionsAndTheMisspeltPositionKey() {
        val config = parse<BeaconConfig>(
            """{"id":"b1","display":{"color":"#32a8d9","postiton":"right","zIndex":1050},"docsEnabled":true,
            "messagingEnabled":false,"messaging":{"authType":"secure","chatEnabled":true,
            "contactForm":{"showName":true,"allowAttachments":true,"showGetInTouch":true}},
            "labels":{"searchLabel":"Ask"}}"""
        )
        // The JSON key is spelt postiton, and its value still lands in display.position.
        assertEquals("right", config.display.position)
        assertTrue(config.docsEnabled)
        assertFalse(config.messagingEnabled)
        assertEquals(BeaconAuthType.secure, config.messaging.authType)
        assertTrue(config.messaging.contactForm.showGetInTouch)
        // showSubject is absent from the JSON, so it takes its false default.
        assertFalse(config.messaging.contactForm.showSubject)
        assertEquals("Ask", config.labels.searchLabel)
    }

    @Test
    fun suggestionsOfBothShapesShareOneKey() {
        val items = parse<BeaconArticlesSuggestionsApi>(
            """{"items":[{"type":"article","suggestion":{"id":"a1","name":"Variables","url":"http://docs/a1"}},
            {"type":"link","suggestion":{"url":"http://example.test","text":"Example"}}]}"""
        ).items
        assertFalse(items[0].isLink)
        assertEquals("Variables", items[0].suggestion.name)
        assertTrue(items[1].isLink)
        assertEquals("Example", items[1].suggestion.text)
        // A link has no id in the JSON, and it reads as an empty string rather than null.
        assertEquals("", items[1].suggestion.id)
    }

    @Test
    fun conversationsListNumericIdsAndParticipantsAsAgents() {
        val api = parse<BeaconConversationsApi>(
            """{"items":[{"id":1234,"threadCount":5,"subject":"Help",
            "firstThread":{"preview":"Hi","createdAt":"2015-06-12T11:39:00Z","createdBy":{"type":"customer","initials":"CR"}},
            "lastThread":{"createdAt":"2015-06-12T10:35:00Z","createdBy":{"type":"user","name":"Jordan","initials":"JP"}},
            "participants":[{"name":"Jordan","initials":"JP"}]}],"paging":{"page":1,"pages":4,"pageSize":20,"count":75}}"""
        )
        val preview = api.items.single()
        // A numeric id in the JSON comes out as a string: 1234 becomes "1234".
        assertEquals("1234", preview.id)
        assertEquals("JP", preview.agents.single().initials)
        // A createdBy of type customer counts as self, while type user does not.
        assertTrue(preview.firstThread!!.createdBy!!.isSelf)
        assertFalse(preview.lastThread!!.createdBy!!.isSelf)
        // Page 1 of 4 pages, so more remain.
        assertTrue(api.paging.hasMore())
    }

    @Test
    fun conversationCarriesItsFirstThreadsPageAndTheirCount() {
        val conversation = parse<BeaconConversation>(
            """{"id":1234,"subject":"I need help!","participants":[],"threads":{"items":[
            {"id":2,"createdAt":"2016-09-20T14:00:00Z","body":"Sure","createdBy":{"type":"user","initials":"RS"},
             "uploadAttachmentStates":[{"id":1,"filename":"file.jpg"}]},
            {"id":1,"createdAt":"2016-09-20T13:25:06Z","body":"Help me","createdBy":{"type":"self","initials":"T"},
             "attachments":[{"id":7,"filename":"log.txt","mimeType":"text/plain"}]}],
            "paging":{"page":1,"pages":4,"pageSize":2,"count":8}}}"""
        )
        assertEquals(2, conversation.threads.size)
        // threadCount comes from paging.count, 8, not from the two items on this page.
        assertEquals(8, conversation.threadCount)
        // firstThread is the item with id 1, the last in the list, not threads[0].
        assertEquals("1", conversation.firstThread.id)
        // threads[0] has no type key and still reads as message.
        assertEquals(BeaconConversationType.message, conversation.threads[0].type)
        // The first thread's attachment id 7 reads as the string "7".
        assertEquals("7", conversation.firstThread.attachments.single().id)
    }

    @Test
    fun threadsPageAndItsPaging() {
        val page = parse<BeaconConversationThreadsApi>(
            """{"items":[{"id":1637063678,"createdAt":"2018-06-08T09:19:16.000Z","body":"Best","type":"message",
            "customerViewed":false,"createdBy":{"type":"self","initials":"T"},"attachments":[]}],
            "paging":{"page":4,"pages":4,"pageSize":10,"count":32}}"""
        )
        assertEquals("1637063678", page.items.single().id)
        // Page 4 of 4, so hasMore is false.
        assertFalse(page.paging.hasMore())
    }

    @Test
    fun articleWithRelatedArticles() {
        val article = parse<BeaconArticle>(
            """{"id":"a1","name":"Docs sites","text":"<p>Hi</p>","related":[{"id":"r1","name":"Email","url":"http://docs/r1"}],
            "url":"http://docs/a1"}"""
        )
        assertEquals("<p>Hi</p>", article.text)
        assertEquals("r1", article.related.single().id)
        // A related article with no preview key keeps preview null.
        assertEquals(null, article.related.single().preview)
    }

    @Test
    fun customFieldsWithTypesAndOptions() {
        val fields = parse<BeaconCustomFieldApi>(
            """{"items":[{"id":5,"required":false,"type":"singleline","name":"Card","options":[]},
            {"id":2,"required":true,"type":"dropdown","name":"Colour","options":[{"id":1,"label":"red"}]}]}"""
        ).items
        // Items keep the JSON's order, 5 then 2.
        assertEquals(listOf(5, 2), fields.map { it.id })
        assertEquals(BeaconCustomFieldType.dropdown, fields[1].type)
        assertTrue(fields[1].required)
        // options is nullable, hence !!.
        assertEquals("red", fields[1].options!!.single().label)
    }

    @Test
    fun notificationFromPushData() {
        val notification = BeaconNotification.from(
            mapOf("conversationId" to "42", "twi_title" to "Reply", "twi_body" to "<b>Hello</b>", "mailboxId" to "1")
        )
        // The result equals a notification built from the id, title and body alone; mailboxId adds
        // nothing to it.
        assertEquals(BeaconNotification("42", "Reply", "<b>Hello</b>"), notification)
    }

    @Test
    fun suggestedArticlesAreValidOnlyWhenComplete() {
        assertTrue(SuggestedArticle.SuggestedArticleWithId("a1").isValid())
        // A blank id is invalid.
        assertFalse(SuggestedArticle.SuggestedArticleWithId(" ").isValid())
        assertTrue(SuggestedArticle.SuggestedArticleWithUrl("http://example.test", "Example").isValid())
        // A link with an empty text is invalid even when its URL is set.
        assertFalse(SuggestedArticle.SuggestedArticleWithUrl("http://example.test", "").isValid())
    }
}
