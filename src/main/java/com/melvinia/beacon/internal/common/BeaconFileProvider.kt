package com.melvinia.beacon.internal.common

import android.support.v4.content.FileProvider

/**
 * Beacon's own version of a [FileProvider].
 *
 * [getAuthoritySuffix] gives the suffix used for the authority of this provider.
 */
internal class BeaconFileProvider : FileProvider() {

    companion object {

        /**
         * Returns a fixed suffix, so every caller builds the same provider authority.
         */
        fun getAuthoritySuffix(): String = ".hs.beacon.attachmentsProvider"
    }
}
