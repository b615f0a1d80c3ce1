package com.melvinia.beacon.internal.model

/**
 * What identifying the customer did on the help desk.
 */
enum class BeaconCustomerStatus {
    NOT_CREATED,
    CREATED,
    UPDATED
}

data class BeaconCustomerBody(
    val name: String?,
    val attributes: Map<String, String>
)

data class BeaconCustomerStatusApi(
    val status: BeaconCustomerStatus = BeaconCustomerStatus.NOT_CREATED
)
