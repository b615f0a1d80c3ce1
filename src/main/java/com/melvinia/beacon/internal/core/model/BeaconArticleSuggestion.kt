package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.SuggestedArticle

/**
 * A suggestion is either a docs article (type "article": id, name, url) or an outside link (type
 * "link": url, text); both shapes come under the one "suggestion" key.
 */
data class BeaconArticleSuggestion(
    val type: String = ARTICLE,
    val suggestion: BeaconSuggestionArticle = BeaconSuggestionArticle()
) {
    val isLink: Boolean
        get() = type == LINK

    companion object {
        private const val ARTICLE = "article"
        private const val LINK = "link"

        fun fromArticle(article: BeaconArticle) = BeaconArticleSuggestion(
            ARTICLE, BeaconSuggestionArticle(article.id, article.name, article.url, "")
        )

        fun fromOverride(override: SuggestedArticle.SuggestedArticleWithUrl) = BeaconArticleSuggestion(
            LINK, BeaconSuggestionArticle(url = override.url, text = override.text)
        )
    }
}

data class BeaconArticlesSuggestionsApi(
    val items: List<BeaconArticleSuggestion> = emptyList()
)
