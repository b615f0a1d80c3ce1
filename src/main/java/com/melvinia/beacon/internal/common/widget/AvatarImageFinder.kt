/*
 * Returns the circular profile image, found by id inside the avatar view each time it is invoked.
 */
package com.melvinia.beacon.internal.common.widget

import de.hdodenhof.circleimageview.CircleImageView
import com.melvinia.beacon.ui.R

internal class AvatarImageFinder(private val avatarView: BeaconAvatarView) : () -> CircleImageView {
    override fun invoke(): CircleImageView {
        return avatarView.findViewById(R.id.beacon_profile_image)
    }
}
