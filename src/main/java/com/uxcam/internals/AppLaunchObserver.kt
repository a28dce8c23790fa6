package com.uxcam.internals

import android.app.Activity

/** Hands the process's visibility changes to the launch tracker (equal observers share a tracker). */
data class AppLaunchObserver(private val tracker: AppLaunchTracker) : ProcessVisibilityMonitor.Listener {

    override fun onForeground(activity: Activity) {
        tracker.onForeground(activity.javaClass.name)
    }

    override fun onBackground() {
        tracker.onBackground()
    }
}
