package com.melvinia.beacon.internal.push

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconApi

/**
 * Subscribes this device to notifications about the conversation of the given id, once the install
 * has a push token.
 */
internal class PushRegistrar(
  private val beaconApi: BeaconApi,
  private val datastore: BeaconDatastore
) : PushSubscriptionDelegate {

  override suspend fun subscribeToConversation(conversationId: String) {
    if (datastore.pushToken.isNotBlank()) beaconApi.subscribeToConversation(conversationId)
  }
}
