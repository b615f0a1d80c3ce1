/*
 * Declares attach and detach hooks that take a non-null Activity, plus a query for whether one is
 * attached.
 */
package com.melvinia.beacon.errors;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

public interface ActivityLifecycleListener {

    boolean isAttached();

    void onAttach(@NotNull Activity activity);

    void onDetach(@NotNull Activity activity);

}
