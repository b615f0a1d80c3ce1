package com.melvinia.beacon.model

/**
 * An article the host suggests in place of the help desk's popular articles: either a docs
 * article by id or an outside link with its text.
 */
sealed class SuggestedArticle {

    abstract fun isValid(): Boolean

    data class SuggestedArticleWithId(val id: String) : SuggestedArticle() {
        override fun isValid() = id.isNotBlank()
    }

    data class SuggestedArticleWithUrl(val url: String, val text: String) : SuggestedArticle() {
        override fun isValid() = url.isNotBlank() && text.isNotBlank()
    }
}
