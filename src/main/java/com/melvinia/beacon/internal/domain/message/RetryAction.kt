/*
 * Retries loading the form by dispatching a reload action to the activity's view model when
 * invoked.
 */
package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.store.FormInputs

internal class RetryAction(
    private val activity: BeaconSendMessageActivity
) : () -> Unit {
    fun retry() {
        activity.viewModel.dispatch(FormInputs.ReloadAction)
    }

    override fun invoke() = retry()
}
