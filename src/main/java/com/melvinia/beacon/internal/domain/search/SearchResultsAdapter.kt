/*
 * Shows article search results in a list. The adapter inflates one search-item layout for each row
 * and wraps it in a SearchResultViewHolder. Each bind fills in the title and preview and attaches
 * a click listener that holds that row's article. The click callback and colours go to
 * BaseListAdapter, and bind receives the callback as a parameter.
 */
package com.melvinia.beacon.internal.domain.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.adapter.BaseListAdapter
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.extensions.bindPreviewText
import com.melvinia.beacon.ui.R

class SearchResultsAdapter(
    itemClick: (BeaconArticleSearch) -> Unit,
    beaconColours: BeaconColours
) : BaseListAdapter<BeaconArticleSearch>(itemClick, false, beaconColours) {

    override fun onCreateViewHolder(parent: ViewGroup): BaseListAdapter.BaseViewHolder<BeaconArticleSearch> {
        // Passing false lets the row use the parent's layout params without being attached to it.
        val view = LayoutInflater.from(parent.context).inflate(getItemLayout(), parent, false)
        return SearchResultViewHolder(view)
    }

    override fun getItemLayout(): Int = R.layout.hs_beacon_view_search_item


    class SearchResultViewHolder(private val view: View) : BaseListAdapter.BaseViewHolder<BeaconArticleSearch>(view) {
        /**
         * Both views are looked up once per holder and reused on every bind.
         */
        private val titleView: TextView = view.findViewById(R.id.article_title)
        private val previewView: TextView = view.findViewById(R.id.article_preview)

        override fun bind(
            articleSearch: BeaconArticleSearch,
            itemClick: (BeaconArticleSearch) -> Unit
        ) {
            titleView.text = articleSearch.name
            articleSearch.preview.bindPreviewText(previewView)
            // A new listener is set on each bind, so a recycled row reports the article it now
            // shows.
            view.setOnClickListener(SearchResultClickListener(itemClick, articleSearch))
        }
    }
}
