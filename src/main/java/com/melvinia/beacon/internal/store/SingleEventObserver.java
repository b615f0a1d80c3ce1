package com.melvinia.beacon.internal.store;

import android.arch.lifecycle.Observer;

/**
 * Passes a value on only while the event is pending.
 */
class SingleEventObserver implements Observer {
  final SingleEvent pendingFlag;
  final Observer observer;

  SingleEventObserver(SingleEvent pendingFlag, Observer observer) {
    this.pendingFlag = pendingFlag;
    this.observer = observer;
  }

  @Override
  public void onChanged(Object value) {
    // compareAndSet clears the flag atomically, so each event reaches at most one delivery.
    if (pendingFlag.pending.compareAndSet(true, false)) {
      observer.onChanged(value);
    }
  }
}
