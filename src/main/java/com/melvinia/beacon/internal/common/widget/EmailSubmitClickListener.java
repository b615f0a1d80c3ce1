/*
 * Turns a click into a call to BeaconEmailPromptView.dispatchAction with the stored prompt view
 * and submit function.
 */
package com.melvinia.beacon.internal.common.widget;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class EmailSubmitClickListener implements View.OnClickListener {
    final BeaconEmailPromptView view;
    final Function1 onSubmit;

    EmailSubmitClickListener(BeaconEmailPromptView view, Function1 onSubmit) {
        this.view = view;
        this.onSubmit = onSubmit;
    }

    @Override
    public final void onClick(View it) {
        // The clicked view is ignored; the prompt view captured at construction is the one passed
        // on.
        BeaconEmailPromptView.dispatchAction(this.view, this.onSubmit);
    }
}
