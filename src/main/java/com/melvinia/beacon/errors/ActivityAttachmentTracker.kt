package com.melvinia.beacon.errors

import android.app.Activity

/**
 * Remembers whether the help centre was asked to close: set on attach, cleared on detach. It keeps
 * no reference to the activity.
 */
class ActivityAttachmentTracker : ActivityLifecycleListener {

    @Volatile
    private var attached = false

    override fun isAttached() = attached

    override fun onAttach(activity: Activity) {
        attached = true
    }

    override fun onDetach(activity: Activity) {
        attached = false
    }
}
