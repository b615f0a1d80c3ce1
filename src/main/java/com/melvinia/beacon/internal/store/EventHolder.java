/*
 * Gives access to a SingleEvent wrapper carrying ComposeEvent values.
 */
package com.melvinia.beacon.internal.store;

public interface EventHolder {
   SingleEvent<ComposeEvent> getEvent();
}
