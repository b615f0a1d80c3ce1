/*
 * Orders conversation threads newest first by their creation time.
 */
package com.melvinia.beacon.internal.domain.conversation;

import com.melvinia.beacon.internal.model.BeaconConversationThread;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class CreatedAtDescComparator<T> implements Comparator<T> {
  @Override
  public final int compare(T a, T b) {
    // Arguments are swapped to sort descending; non-thread items fail the cast, and null times
    // sort last.
    return ComparisonsKt.compareValues(((BeaconConversationThread) b).getCreatedAt(),
        ((BeaconConversationThread) a).getCreatedAt());
  }
}
