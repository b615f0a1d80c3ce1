/*
 * Store contract: an observable view state, the inherited event, and a dispatch that takes an
 * action together with a state.
 */
package com.melvinia.beacon.internal.store;

import android.arch.lifecycle.LiveData;

public interface StateStore extends EventHolder {
   LiveData<ViewState> getState();

   void dispatch(StoreAction action, ViewState state);
}
