/*
 * Stands in for the network-backed BeaconApi without any network. Each read method turns a fixed
 * JSON string from the companion object into its model with one Moshi instance. Each write method
 * returns a fixed id, true or nothing. Every method except downloadAttachment first or last
 * suspends for 1500 ms through simulateDelay. No method reads its arguments and no state changes
 * between calls, so repeated calls give equal results. A parse that yields null fails at the !!
 * with a NullPointerException, and malformed JSON makes Moshi throw.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionsApi
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconAgentsApi
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldApi
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.FormFieldValues
import com.melvinia.beacon.model.BeaconUser
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.delay
import okhttp3.MultipartBody

/**
 * Each instance builds its own Moshi, while the JSON strings live in the companion object and are
 * shared by all instances.
 */
class MockBeaconApi : BeaconApi {

    /**
     * Built with no extra adapters or factories; every read method asks it for an adapter of the
     * exact type it returns and parses one companion string with it.
     */
    private val moshi = Moshi.Builder().build()

    override suspend fun getConversations(page: Int): BeaconConversationsApi {
        // The page argument is never read, so page 2 or 10 yields the same two items and the same
        // paging block, page 1 of 4.
        val adapter: JsonAdapter<BeaconConversationsApi> = moshi.adapter(BeaconConversationsApi::class.java)
        val conversations: BeaconConversationsApi? = adapter.fromJson(conversationsJson)

        // Parsing runs before this delay here, so a parse failure throws at once without the 1500
        // ms wait.
        simulateDelay()

        // fromJson returns null only for a JSON null literal, which conversationsJson is not; the
        // !! turns such a null into a NullPointerException rather than returning null to the
        // caller.
        return conversations!!
    }

    /**
     * Neither the attachment nor the multipart part is read or sent; after the delay every upload
     * gets the same id string.
     */
    override suspend fun uploadAttachment(attachment: Attachment, part: MultipartBody.Part): String {
        simulateDelay()

        return "MOCK_ATTACHMENT_ID"
    }

    /**
     * formValues, customFields and timelineEvents are all ignored, so any form, valid or empty,
     * gets the same conversation id after the delay.
     */
    override suspend fun sendMessage(
        formValues: FormFieldValues,
        customFields: List<BeaconCustomFieldValue>?,
        timelineEvents: List<TimelineEvent>?
    ): String {
        simulateDelay()

        return "MOCK_CONVO_ID"
    }

    /**
     * The user is ignored and the status is always UPDATED, so callers that branch on other
     * statuses never reach those branches with this class.
     */
    override suspend fun fetchCustomerStatus(user: BeaconUser): BeaconCustomerStatus {
        simulateDelay()

        return BeaconCustomerStatus.UPDATED
    }

    /**
     * conversationId and page are both ignored; every call returns the same three threads with
     * paging page 3 of 4, whose 32 items at 10 per page give the 4 pages.
     */
    override suspend fun fetchThreads(conversationId: String, page: Int): BeaconConversationThreadsApi {
        val adapter: JsonAdapter<BeaconConversationThreadsApi> = moshi.adapter(BeaconConversationThreadsApi::class.java)
        val threads: BeaconConversationThreadsApi? = adapter.fromJson(threadsJson)

        simulateDelay()

        return threads!!
    }

    /**
     * Nothing is stored, so the reply passed here never shows up in later fetches.
     */
    override suspend fun sendReply(conversationId: String, message: String, tags: List<String>) {
        simulateDelay()
    }

    /**
     * articleId is ignored, so every id opens the same article with its two related links.
     */
    override suspend fun fetchArticle(articleId: String): BeaconArticle {
        val adapter: JsonAdapter<BeaconArticle> = moshi.adapter(BeaconArticle::class.java)
        val article: BeaconArticle? = adapter.fromJson(articleJson)

        simulateDelay()

        return article!!
    }

    /**
     * The delay comes before parsing here, unlike most fetch methods, so a parse failure surfaces
     * only after the 1500 ms wait.
     */
    override suspend fun fetchCustomFields(): List<BeaconCustomField> {
        simulateDelay()

        // Moshi's adapter for a class returns null only on a JSON null, so the safe call below
        // guards that case before !! forces a non-null list.
        val customFieldsApi = moshi.adapter(BeaconCustomFieldApi::class.java).fromJson(customFieldsJson)

        // If the JSON lacked items, or items were null, the !! throws a NullPointerException
        // instead of returning an empty list.
        return customFieldsApi?.items!!
    }

    /**
     * Not a suspend function, so it neither waits through simulateDelay nor returns a value.
     */
    override fun downloadAttachment(conversationId: String, attachmentId: String, callback: ApiCallback) {
    }

    /**
     * The query may be null or anything else and page may be any number; the same two results come
     * back either way.
     */
    override suspend fun searchArticles(query: String?, page: Int): BeaconArticleSearchApi {
        val adapter: JsonAdapter<BeaconArticleSearchApi> = moshi.adapter(BeaconArticleSearchApi::class.java)
        val search: BeaconArticleSearchApi? = adapter.fromJson(articleSearchJson)

        simulateDelay()

        // The paging block reports 75 hits at 20 per page, which gives its 4 pages, although only
        // two items are included.
        return search!!
    }

    /**
     * conversationId is ignored, so each id returns conversation 1234 with its two embedded
     * threads.
     */
    override suspend fun fetchConversation(conversationId: String): BeaconConversation {
        val adapter: JsonAdapter<BeaconConversation> = moshi.adapter(BeaconConversation::class.java)
        val conversation: BeaconConversation? = adapter.fromJson(conversationJson)

        simulateDelay()

        return conversation!!
    }

    /**
     * Parses conversationsCountJson, which holds one count field, and returns only that number.
     */
    override suspend fun fetchUnreadCount(): Int {
        val adapter: JsonAdapter<BeaconConversationsCountApi> = moshi.adapter(BeaconConversationsCountApi::class.java)
        val conversationsCount: BeaconConversationsCountApi? = adapter.fromJson(conversationsCountJson)

        simulateDelay()

        // With the current JSON this is always 75, which matches the count in the paging blocks of
        // conversationsJson and articleSearchJson.
        return conversationsCount!!.count
    }

    /**
     * Always succeeds, yet the subscription is not kept between calls.
     */
    override suspend fun subscribeToConversation(conversationId: String): Boolean {
        simulateDelay()

        return true
    }

    /**
     * The delay comes before the parse, as in fetchCustomFields and fetchAgents, so callers wait
     * 1500 ms even when parsing fails.
     */
    override suspend fun fetchConfig(): BeaconConfig {
        simulateDelay()

        val adapter: JsonAdapter<BeaconConfig> = moshi.adapter(BeaconConfig::class.java)
        val config: BeaconConfig? = adapter.fromJson(configJson)

        return config!!
    }

    /**
     * Always succeeds, yet the token is not kept.
     */
    override suspend fun registerPushToken(token: String): Boolean {
        simulateDelay()

        return true
    }

    /**
     * The suggestion list mixes two entry shapes: article entries carry id, name and url, while
     * link entries carry url and text. Both parse through the same BeaconArticlesSuggestionsApi
     * adapter.
     */
    override suspend fun fetchSuggestions(): List<BeaconArticleSuggestion> {
        val beaconArticlesSuggestionsApi: BeaconArticlesSuggestionsApi? = moshi.adapter(BeaconArticlesSuggestionsApi::class.java).fromJson(articleSuggestionsJson)

        simulateDelay()

        // With the current JSON this yields five suggestions, three of type article and two of
        // type link, in the order written.
        return beaconArticlesSuggestionsApi?.items!!
    }

    /**
     * The delay runs first, then the five agents are parsed in the order they appear in
     * agentsJson.
     */
    override suspend fun fetchAgents(): List<BeaconAgent> {
        simulateDelay()

        // The adapter is fetched and used in one chain, since no other method needs the
        // BeaconAgentsApi type.
        val beaconAgentsApi: BeaconAgentsApi? = moshi.adapter(BeaconAgentsApi::class.java)
            .fromJson(agentsJson)

        // A missing or null items field ends in a NullPointerException from the !! rather than an
        // empty list.
        return beaconAgentsApi?.items!!
    }

    // Below is a set of static JSON for mocking API responses.

    private suspend fun simulateDelay() {
        // kotlinx delay suspends the coroutine for 1500 milliseconds without blocking its thread,
        // so two calls made one after another wait about 3 seconds in total.
        delay(1500)
    }

    /**
     * The strings are raw triple-quoted literals, so quotes need no escaping and the extra
     * indentation is only whitespace, which the JSON parser skips; a dollar sign would still start
     * a Kotlin template.
     */
    companion object {

        private val tokenJson =
            """
        {
            "token":"YOUR_TOKEN"
        }
        """

        /**
         * Parsed by fetchConfig into BeaconConfig; fields that BeaconConfig has no property for do
         * not reach the returned model.
         */
        private val configJson =
            """
        {
            "id": "beaconId",
            "name":"Beacon 1",
            "display": {
                "style":"iconAndText",
                "text":"text label",
                "textAlign":"left",
                "iconImage":"beacon",
                "color":"#32a8d9",
                "postiton":"right",
                "zIndex":1050,
                "showPoweredBy":true
            },
            "docsEnabled":true,
            "messagingEnabled": true,
            "messaging": {
                "expectedResponseTime": "hrs",
                "authType":"basic",
                "chatEnabled":true,
                "contactForm":{
                    "showName":false,
                    "showSubject":false,
                    "allowAttachments":true,
                    "customFieldsEnabled":true,
                    "showGetInTouch":true
                }
            },
            "labels": {
                "searchLabel":"What can we help you with?",
                "noResultsLabel":"Our own text for no results"
            }
         }
        """

        /**
         * Parsed by fetchArticle; the text field carries an HTML body as a single string, not
         * separate JSON fields.
         */
        private val articleJson =
            """
            {
                "id":"52b467e9e4b0a3b4e5ec644c",
                "name":"Manage multiple Docs sites",
                "text":"<html><body><p> You might want to create different Docs ss.&nbsp</p></body></html>",
                "related":[
                    {
                        "id":"524db929e4b0c2199a391f39",
                        "name":"Email commands ",
                        "url":"http://docs.supportly.example/article/43-email-commands"
                    },
                    {
                        "id":"52b5b007e4b0a3b4e5ec64da",
                        "name":"How mailboxes work in Supportly",
                        "url":"http://docs.supportly.example/article/231-mailboxes"
                    }
                ],
                "url":"http://docs.supportly.example/article/229-multiple-docs-sites"
            }
        """

        /**
         * Kept on one line; as raw-string whitespace does not matter to the parser, the single
         * line parses the same as an indented layout would.
         */
        private val articleSuggestionsJson =
            """
            {"items":[{"type":"article","suggestion":{"id":"54f0a3e8e4b086c0c096a1de","name":"Mock working with variables","url":"http://docs.sampleco.example/article/468-variables"}},{"type":"article","suggestion":{"id":"525552b4e4b0fc33a10a7ca1","name":"Forward from Outlook.com and Office365","url":"http://docs.sampleco.example/article/76-office-outlook-forwarding"}},{"type":"article","suggestion":{"id":"525216e7e4b00055e61de9d4","name":"Enable and respond to email notifications","url":"http://docs.sampleco.example/article/67-email-notifications"}},{"type":"link","suggestion":{"url":"http://supportly.example","text":"Supportly"}},{"type":"link","suggestion":{"url":"http://bbc.co.uk","text":"BBC News"}}]}
        """

        /**
         * Parsed by searchArticles into two results plus a paging block for page 1 of 4.
         */
        private val articleSearchJson =
            """
        {
           "items":[
              {
                 "id":"524db929e4b0c2199a391f39",
                 "name":"Mock Email commands ",
                 "preview":"Email commands allow you to update Supportly conversations via your email client...",
                 "url":"http://docs.supportly.example/article/43-email-commands"
              },
              {
                 "id":"52b5b007e4b0a3b4e5ec64da",
                 "name":"Mock How mailboxes work in Supportly",
                 "preview":"A mailbox in Supportly is like any other inbox: it holds email. Your support team will work ...",
                 "url":"http://docs.supportly.example/article/231-mailboxes"
              }
           ],
           "paging" : {
              "page" : 1,
              "pages" : 4,
              "pageSize" : 20,
              "count" : 75
           }
        }
        """

        /**
         * Parsed by getConversations; both items carry id 1234 and threadCount 5, and each gives
         * firstThread, lastThread and a two-person participants list.
         */
        private val conversationsJson =
            """
        {
           "items":[
              {
                 "id":1234,
                 "threadCount": 5,
                 "subject":"Mock I need help!",
                 "firstThread": {
                    "preview": "I’d like a refund for this month’s subscription as your service has been consistenly crashing",
                    "createdAt": "2015-06-12T11:39:00Z",
                    "createdBy": {
                        "type": "customer",
                        "name": "Casey Rowe",
                        "initials": "CR",
                        "image": "https://images.example/users/4.541.png"
                    }
                 },
                 "lastThread": {
                    "preview": "Mock Sorry About that, it looks like",
                    "createdAt": "2015-06-12T10:35:00Z",
                    "createdBy": {
                        "type": "user",
                        "name": "Jordan Pike",
                        "initials": "JP",
                        "image": "https://images.example/users/4.541.png"
                    }
                 },
                 "participants": [
                    {
                      "name":"Jordan Pike",
                      "initials":"JP",
                      "image":"https://cdn.example/users/120359.49685.png"
                    },
                    {
                      "name":"Morgan Lee",
                      "initials":"ML",
                      "image":"https://cdn.example/users/120359.49685.png"
                    }
                 ]
              },
              {
                 "id":1234,
                 "threadCount": 5,
                 "subject":"I need help!",
                 "firstThread": {
                    "preview": "I need help adding a team member",
                    "createdAt": "2015-06-12T11:39:00Z",
                    "createdBy": {
                        "type": "customer",
                        "name": "Casey Rowe",
                        "initials": "CR",
                        "image": "https://images.example/users/4.541.png"
                    }
                 },
                 "lastThread": {
                    "preview": "Sorry About that, it looks like",
                    "createdAt": "2015-06-12T10:35:00Z",
                    "createdBy": {
                        "type": "user",
                        "name": "Jordan Pike",
                        "initials": "JP",
                        "image": "https://images.example/users/4.541.png"
                    }
                 },
                 "participants": [
                    {
                      "name":"Jordan Pike",
                      "initials":"JP",
                      "image":"https://cdn.example/users/120359.49685.png"
                    },
                    {
                      "name":"Morgan Lee",
                      "initials":"ML",
                      "image":"https://cdn.example/users/120359.49685.png"
                    }
                 ]
              }
           ],
           "paging" : {
              "page" : 1,
              "pages" : 4,
              "pageSize" : 20,
              "count" : 75
           }
        }


            """

        /**
         * Parsed by fetchThreads; the three messages are listed newest first by createdAt, all
         * created by the self type with empty attachment lists.
         */
        private val threadsJson =
            """
           {
            "items": [{
                "id": 1637063678,
                "createdAt": "2018-06-08T09:19:16.000Z",
                "body": "Best",
                "type": "message",
                "customerViewed": false,
                "preview": "Best",
                "createdBy": {
                    "type": "self",
                    "name": "Taylor",
                    "initials": "T",
                    "image": "https://cdn.example/customer-avatar/07.png"
                },
                "attachments": []
            }, {
                "id": 1637059200,
                "createdAt": "2018-06-08T09:16:11.000Z",
                "body": "Test",
                "type": "message",
                "customerViewed": false,
                "preview": "Test",
                "createdBy": {
                    "type": "self",
                    "name": "Taylor",
                    "initials": "T",
                    "image": "https://cdn.example/customer-avatar/07.png"
                },
                "attachments": []
            }, {
                "id": 1637034514,
                "createdAt": "2018-06-08T08:59:46.000Z",
                "body": "This is a ALLL my message",
                "type": "message",
                "customerViewed": false,
                "preview": "This is a ALLL my message",
                "createdBy": {
                    "type": "self",
                    "name": "Taylor",
                    "initials": "T",
                    "image": "https://cdn.example/customer-avatar/07.png"
                },
                "attachments": []
            }],
            "paging": {
                "page": 3,
                "pages": 4,
                "pageSize": 10,
                "count": 32
            }
        }
        """

        /**
         * Parsed by fetchConversation; the threads object nests its own items and paging, so
         * BeaconConversation has to accept a paged list inside it.
         */
        private val conversationJson =
            """
        {
          "id":1234,
          "subject":"I need help!",
          "participants": [
            {
              "name":"Jordan Pike",
              "initials":"JP",
              "image":"https://assets.example/users/1.1.jpg"
            },
            {
              "name":"Morgan Lee",
              "initials":"ML",
              "image":"https://assets.example/users/1.2.jpg"
            }
           ],
           "threads": {
               "items":[
                {
                   "id":1234,
                   "createdAt": "2016-09-20T13:25:06Z",
                   "body": "Hello can you help me please ...",
                   "createdBy": {
                      "type": "user",
                      "name": "Jordan Pike",
                      "initials": "JP",
                      "image": "https://images.example/users/4.541.png"
                    },
                    "uploadAttachmentStates" : [ {
                      "id" : 1,
                      "createdAt" : "2015-06-12T11:39:00Z",
                      "mimeType" : "mime type",
                      "filename" : "file.jpg"
                    }]
                },
                {
                   "id":1235,
                   "createdAt": "2016-09-20T13:25:06Z",
                   "body": "Of course sir, what do you need?",
                   "createdBy": {
                      "type": "user",
                      "name": "Riley Stone",
                      "initials": "RS",
                      "image": "https://cdn.example/users/120359.49685.png"
                    },
                    "uploadAttachmentStates" : [ {
                      "id" : 1,
                      "createdAt" : "2015-06-12T11:39:00Z",
                      "mimeType" : "mime type",
                      "filename" : "file.jpg"
                    }]
                }
             ],
             "paging" : {
                "page" : 1,
                "pages" : 4,
                "pageSize" : 20,
                "count" : 75
             }
          }
        }
        """

        /**
         * Parsed by fetchAgents into five agents, each with a name, initials and an image URL.
         */
        private val agentsJson =
            """
        {
            "items": [
                {
                    "name": "Avery Moss",
                    "initials": "AM",
                    "image": "https://images.example/users/4338.494.jpg"
                },
                {
                    "name": "Blake Turner",
                    "initials": "BT",
                    "image": "https://images.example/users/4359.536.jpg"
                },
                {
                    "name": "Quinn Harper",
                    "initials": "QH",
                    "image": "https://images.example/users/4351.538.jpg"
                },
                {
                    "name": "Cameron Ward",
                    "initials": "CW",
                    "image": "https://1.gravatar.com/avatar/00000000000000000000000000000000"
                },
                {
                    "name": "Drew Ellis",
                    "initials": "DE",
                    "image": "https://images.example/users/4351.538.jpg"
                }
            ]
        }
        """

        /**
         * Parsed by fetchCustomFields; the singleline field has an empty options list, while the
         * required dropdown field holds two options with ids 1 and 5.
         */
        private val customFieldsJson =
            """
        {
            "items": [{
              "id":5,
              "required":false,
              "type":"singleline",
              "name":"Trello Card",
              "options":[]
           },
           {
              "id":2,
              "required":true,
              "type":"dropdown",
              "name":"Favorite Color",
              "options":[
                 {
                    "id":1,
                    "label":"red"
                 },
                 {
                    "id":5,
                    "label":"blue"
                 }
              ]
           }
        ]
        }
            """

        /**
         * Read only by fetchUnreadCount, which returns the count value 75.
         */
        private val conversationsCountJson =
            """
            {
                "count" : 75
            }
            """
    }
}
