/*
 * Shows articles as cards in an ArrayAdapter and binds each card through a ViewHolder cached in
 * the view's tag. For every bind, getView builds a RelatedLoadingCallback for the card's holder
 * and article and passes it to the web view as its loading callback. That callback drives
 * setLoading, which swaps the spinner with the web view and shows the related section only if the
 * article has related entries. The related rows are rebuilt on each bind, because a card view can
 * be reused for another article.
 */
package com.melvinia.beacon.internal.domain.article

import android.content.Context
import android.support.design.widget.FloatingActionButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconRelatedArticle
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.bindPreviewText
import com.melvinia.beacon.internal.extensions.fadeIn
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.invisible
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.ui.R

internal class BeaconArticleAdapter(
    context: Context,
    resource: Int = 0,
    private val closeClick: (Int) -> Unit,
    private val linkClick: (String) -> Unit,
    private val relatedArticleClick: (String) -> Unit,
    private val stringResolver: BeaconStringResolver,
    private val colours: BeaconColours
) : ArrayAdapter<BeaconArticle>(context, resource) {

    /**
     * getItem(0) fails on an empty adapter.
     */
    val firstArticle: BeaconArticle
        get() = getItem(0)

    /**
     * ArrayAdapter.remove drops the first element equal to the item at index, which is an earlier
     * one if duplicates are equal.
     */
    fun removeAt(index: Int) = remove(getItem(index))

    /**
     * Every existing card shifts down one position. Close indexes are those captured at the last
     * bind.
     */
    fun prepend(article: BeaconArticle) = insert(article, 0)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var finalView = convertView
        var holder: ViewHolder?

        if (finalView == null) {
            finalView = LayoutInflater
                .from(context)
                .inflate(R.layout.hs_beacon_view_article_card, parent, false)
            holder = ViewHolder(finalView, colours, stringResolver)
            finalView.tag = holder
        } else {
            holder = finalView.tag as ViewHolder
        }

        val article = getItem(position)

        // A new RelatedLoadingCallback is made each time, so a reused holder reports loading for
        // the article it now shows.
        holder.bind(
            article = article,
            closeClick = closeClick,
            linkClick = linkClick,
            relatedClick = relatedArticleClick,
            loading = RelatedLoadingCallback(holder, article),
            index = position
        )

        // finalView is non-null here, because both branches above assign it.
        return finalView!!
    }

    /**
     * Looks up the card's child views once per inflated card and caches them for every later bind.
     */
    internal class ViewHolder(
        view: View,
        private val beaconColours: BeaconColours,
        private val stringResolver: BeaconStringResolver
    ) {

        private val articleTitle = view.findViewById(R.id.article_title) as TextView
        private val articleWebView = view.findViewById(R.id.article_view) as BeaconArticleWebView
        private val closeButton = view.findViewById(R.id.article_close) as FloatingActionButton
        private val loadingProgress = view.findViewById(R.id.beacon_content_loading) as ProgressBar
        private val relatedDivider = view.findViewById(R.id.article_related_divider) as View
        private val relatedContainer = view.findViewById(R.id.article_related_container) as LinearLayout
        private val relatedSectionTitle = view.findViewById(R.id.related_article_section_title) as TextView

        fun bind(
            article: BeaconArticle,
            closeClick: (Int) -> Unit,
            linkClick: (String) -> Unit,
            relatedClick: (String) -> Unit,
            loading: (Boolean) -> Unit,
            index: Int
        ) {
            articleTitle.text = article.name
            // The listener is replaced on each bind, so close reports the card's current position.
            closeButton.setOnClickListener(IndexClickListener(closeClick, index))
            articleWebView.loadArticle(article, linkClick, loading)

            // With no related entries the section is hidden. Otherwise rows are rebuilt, and
            // setLoading later decides whether they fade in.
            if (article.related.isEmpty()) {
                hideRelatedArticles()
            } else {
                addRelatedArticles(stringResolver.relatedArticlesTitle(), article.related, relatedClick)
            }
        }

        /**
         * While loading, the web view goes invisible, keeping its layout space, and the tinted
         * spinner shows. After loading it fades back in, and related views reappear only if
         * hasRelated.
         */
        fun setLoading(isLoading: Boolean, hasRelated: Boolean) {
            if (isLoading) {
                articleWebView.invisible()
                relatedContainer.hide()
                relatedDivider.hide()
                loadingProgress.show()
                loadingProgress.applyBeaconColor(beaconColours)
            } else {
                articleWebView.fadeIn()
                loadingProgress.hide()

                if (hasRelated) {
                    relatedDivider.fadeIn()
                    relatedContainer.fadeIn()
                }
            }
        }

        internal fun hideRelatedArticles() {
            relatedContainer.hide()
            relatedDivider.hide()
        }

        private fun addRelatedArticles(
            title: String,
            list: List<BeaconRelatedArticle>,
            relatedClick: (String) -> Unit
        ) {
            val layoutInflater = LayoutInflater.from(relatedContainer.context)
            relatedSectionTitle.text = title
            // A reused card drops the rows of its last article; the section title stays first.
            relatedContainer.removeViews(1, relatedContainer.childCount - 1)

            for (article: BeaconRelatedArticle in list) {
                val childLayout = layoutInflater
                    .inflate(R.layout.hs_beacon_view_releated_article_item, relatedContainer, false)

                val relatedTitle = childLayout.findViewById(R.id.related_article_title) as TextView
                val previewView = childLayout.findViewById(R.id.related_article_preview) as TextView

                relatedTitle.text = article.name
                article.preview.bindPreviewText(previewView)

                // The row's tag holds the related article id, and each row gets its own listener
                // wrapping relatedClick.
                childLayout.tag = article.id
                childLayout.setOnClickListener(RelatedArticleClickListener(relatedClick))

                relatedContainer.addView(childLayout)
            }
        }
    }
}
