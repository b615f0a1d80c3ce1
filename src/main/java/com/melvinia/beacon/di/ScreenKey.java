/*
 * Enumerates eight fixed screen identifiers, one constant for each screen.
 */
package com.melvinia.beacon.di;

public enum ScreenKey { CONFIG, SUGGESTIONS, SEARCH, SEND_MESSAGE, ARTICLE, CONVERSATIONS, CONVERSATION, COMPOSE_REPLY}
