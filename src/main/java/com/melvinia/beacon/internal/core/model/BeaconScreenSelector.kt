package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.BeaconScreens
import java.io.Serializable

/**
 * The screen to open and its arguments (a search query or an article id).
 */
data class BeaconScreenSelector(
    val screen: BeaconScreens,
    val args: ArrayList<String> = arrayListOf()
) : Serializable {
    companion object {
        fun default() = BeaconScreenSelector(BeaconScreens.DEFAULT)
    }
}
