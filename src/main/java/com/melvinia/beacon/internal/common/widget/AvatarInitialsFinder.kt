/*
 * Returns the profile initials AppCompatTextView, found by id inside the avatar view each time it
 * is invoked.
 */
package com.melvinia.beacon.internal.common.widget

import android.support.v7.widget.AppCompatTextView
import com.melvinia.beacon.ui.R

internal class AvatarInitialsFinder(private val avatarView: BeaconAvatarView) : () -> AppCompatTextView {
    override fun invoke(): AppCompatTextView {
        return avatarView.findViewById(R.id.beacon_profile_initials)
    }
}
