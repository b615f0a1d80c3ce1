package com.melvinia.beacon.internal.model

/**
 * A custom field of the contact form; options are the choices of a dropdown.
 */
data class BeaconCustomField(
    val id: Int = 0,
    val name: String = "",
    val required: Boolean = false,
    val type: BeaconCustomFieldType = BeaconCustomFieldType.singleline,
    val options: List<BeaconCustomFieldOption>? = null
)

data class BeaconCustomFieldOption(
    val id: Int = 0,
    val label: String = ""
)

enum class BeaconCustomFieldType {
    singleline,
    multiline,
    number,
    date,
    dropdown
}

data class BeaconCustomFieldApi(
    val items: List<BeaconCustomField> = emptyList()
)
