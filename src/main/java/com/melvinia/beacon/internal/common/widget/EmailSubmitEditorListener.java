/*
 * Submits the email prompt when the keyboard's Done action fires, passing the stored view and
 * submit function to BeaconEmailPromptView.dispatchAction.
 */
package com.melvinia.beacon.internal.common.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;

final class EmailSubmitEditorListener implements TextView.OnEditorActionListener {
    final BeaconEmailPromptView view;
    final Function1 onSubmit;

    EmailSubmitEditorListener(BeaconEmailPromptView view, Function1 onSubmit) {
        this.view = view;
        this.onSubmit = onSubmit;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            BeaconEmailPromptView.dispatchAction(view, onSubmit);
        }
        // Returning false marks the action unhandled, so the editor still runs its default
        // handling, even after a submit.
        return false;
    }
}
