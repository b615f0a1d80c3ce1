package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.store.BeaconViewState
import com.melvinia.beacon.internal.store.StoreDefaults
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The load of the contact form, run as a coroutine of its reducer (parent).
 */
internal class LoadContactFormCoroutine(val parent: ContactFormReducer) {
    suspend operator fun invoke() = coroutineScope { parent.loadContactForm().invoke(this) }
}

// Loads the contact form data and publishes the loaded state, or the load failure.
internal fun ContactFormReducer.loadContactForm(): suspend CoroutineScope.() -> Unit = {
    try {
        // Runs only after the fields fetch returns, so a failure there means options are never
        // requested.
        setState(ViewState.EmptyState)
        val fields = withContext(ioContext) {
            repository.fetchFields()
        }
        val options = withContext(ioContext) {
            fetchFormOptions()
        }
        val contactFormOptions = datastore.contactFormOptions
        val formPrefill = resolveInitialForm()
        val attachments = buildAttachmentMap(formPrefill)
        form = BeaconViewState.Loaded(fields, options, contactFormOptions, attachments, StoreDefaults.emptyValidation(), false, formPrefill)
        setState(form)
    } catch (throwable: Throwable) {
        // Any failure from either fetch or from building the prefill ends here, replacing the
        // empty state with LoadFailed.
        setState(BeaconViewState.LoadFailed(throwable))
    }
}
