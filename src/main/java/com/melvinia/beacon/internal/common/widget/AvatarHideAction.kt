/*
 * Wraps the avatar view's hideAvatar call as a no-argument function value.
 */
package com.melvinia.beacon.internal.common.widget

internal class AvatarHideAction(private val avatarView: BeaconAvatarView) : () -> Unit {
    override fun invoke() {
        avatarView.hideAvatar()
    }
}
