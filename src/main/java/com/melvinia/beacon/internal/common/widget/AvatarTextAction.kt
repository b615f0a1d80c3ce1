/*
 * Deferred action that shows the stored text as initials on the avatar.
 */
package com.melvinia.beacon.internal.common.widget

internal class AvatarTextAction(
    private val avatarView: BeaconAvatarView,
    private val text: String
) : () -> Unit {

    override fun invoke() = avatarView.showInitials(text)
}
