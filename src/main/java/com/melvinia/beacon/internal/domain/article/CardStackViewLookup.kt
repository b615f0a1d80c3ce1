/*
 * Looks up the activity's card stack view by id on every call; the cast fails if the layout lacks
 * it.
 */
package com.melvinia.beacon.internal.domain.article

import com.melvinia.beacon.internal.common.widget.stack.CardStackView
import com.melvinia.beacon.ui.R

internal class CardStackViewLookup(private val activity: BeaconArticleActivity) : () -> CardStackView {
    override fun invoke(): CardStackView {
        return activity.findViewById(R.id.article_card_stack_view) as CardStackView
    }
}
