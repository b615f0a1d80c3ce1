/*
 * Observer that copies each new view state into the view model, or rethrows the held error while
 * the model's state is a failure.
 */
package com.melvinia.beacon.internal.store;

import android.arch.lifecycle.Observer;

final class StateObserver implements Observer {
  final BeaconViewModel viewModel;

  StateObserver(BeaconViewModel viewModel) {
    this.viewModel = viewModel;
  }

  public final void onChanged(ViewState state) {
    try {
      // If the current state is a Failure, its stored error is thrown and the incoming state is
      // not stored.
      if ((Object) viewModel.viewState() instanceof ViewState.Failure) {
        ((ViewState.Failure) (Object) viewModel.viewState()).getMessage();
        throw ((ViewState.Failure) (Object) viewModel.viewState()).getError();
      } else {
        viewModel.viewState().setValue(state);
      }
    } catch (Throwable thrown) {
      // This rethrows the caught throwable unchanged, even a checked one that onChanged does not
      // declare.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void onChanged(Object value) {
    onChanged((ViewState) value);
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
