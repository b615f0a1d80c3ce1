/*
 * Wraps an article's HTML body in a fixed document shell for a web view. renderArticle first
 * rewrites protocol-relative image sources to https. It then points in-page anchors at the
 * article's own URL and concatenates head, body and tail.
 */
package com.melvinia.beacon.internal.domain.article

import com.melvinia.beacon.internal.core.model.BeaconArticle

internal class ArticleHtmlRenderer {

    fun renderArticle(article: BeaconArticle): String {
        val text = useHttpsSources(article.text)
        val articleBody = prefixAnchorLinks(text, article.url)
        return htmlHead + articleBody + htmlTail
    }

    private fun useHttpsSources(text: String): String {
        return text.replace("src=\"//", "src=\"https://")
    }

    private fun prefixAnchorLinks(text: String, url: String): String {
        return text.replace("<a href=\"#", "<a href=\"$url#")
    }

    companion object {
        private val htmlHead: String = """<!doctype html>
            <html>
            <head>
            <meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0'>
            <link rel='stylesheet' type='text/css' href='file:///android_res/raw/hs_beacon_article.css'>
            </head>
            <body>
                <div class="c-article-container">
                    <article id="fullArticle">"""
        private val htmlTail: String = """</article>
            </div>
            </body>
            </html>"""
    }

}
