/*
 * Fetches fields from the repository reached through the owner's parent.
 */
package com.melvinia.beacon.internal.domain.message

internal class RepositoryFetchCoroutine(private val owner: LoadContactFormCoroutine) {
    suspend operator fun invoke() = owner.parent.repository.fetchFields()
}
