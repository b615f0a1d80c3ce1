/*
 * Empty marker interface with no members, for types that act as store state.
 */
package com.melvinia.beacon.internal.store;

public interface StoreState {
}
