package com.melvinia.beacon.internal.push;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspending call seen from Java: it returns either a result or the coroutine suspended marker.
 */
public interface PushRegistrar2 {
  Object registerToken(String token, Continuation<? super Unit> continuation);
}
