/*
 * Observer wrapper that forwards a change at most once per pending flag.
 */
package com.melvinia.beacon.internal.store;

import android.arch.lifecycle.Observer;

class SingleEventObserver implements Observer {
  final SingleEvent event;
  final Observer observer;

  SingleEventObserver(SingleEvent event, Observer observer) {
    this.event = event;
    this.observer = observer;
  }

  @Override
  public void onChanged(Object value) {
    // The atomic compare-and-set clears pending, so only the first delivery after it is set passes
    // through and later calls are dropped.
    if (event.pending.compareAndSet(true, false)) {
      observer.onChanged(value);
    }
  }
}
