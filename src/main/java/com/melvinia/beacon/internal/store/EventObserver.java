/*
 * Observer that copies each incoming ComposeEvent into the view model's event holder; the untyped
 * overload casts and delegates to the typed one.
 */
package com.melvinia.beacon.internal.store;

import android.arch.lifecycle.Observer;

final class EventObserver implements Observer {
  final BeaconViewModel viewModel;

  EventObserver(BeaconViewModel viewModel) {
    this.viewModel = viewModel;
  }

  public final void onChanged(ComposeEvent event) {
    viewModel.getEvent().setValue(event);
  }

  @Override
  public void onChanged(Object value) {
    onChanged((ComposeEvent) value);
  }
}
