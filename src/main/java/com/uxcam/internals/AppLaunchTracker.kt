package com.uxcam.internals

import android.os.SystemClock

/**
 * Measures the app's launch: from [beginTracking] (at process start) to the first activity in
 * front, then records each return from the background.
 */
class AppLaunchTracker {

    /** An activity coming to the front; the first after tracking began is the cold launch. */
    class Launch(val activityName: String, val cold: Boolean, val durationMs: Long)

    private var trackingStart = 0L
    private var backgroundSince = 0L
    private val launchList = ArrayList<Launch>()

    val launches: List<Launch> @Synchronized get() = ArrayList(launchList)

    @Synchronized
    fun beginTracking() {
        trackingStart = SystemClock.uptimeMillis()
        launchList.clear()
    }

    /** The cold launch lasts since tracking began; a return lasts since the app left the front. */
    @Synchronized
    fun onForeground(activityName: String) {
        val now = SystemClock.uptimeMillis()
        val cold = launchList.isEmpty()
        launchList.add(Launch(activityName, cold, now - if (cold) trackingStart else backgroundSince))
    }

    @Synchronized
    fun onBackground() {
        backgroundSince = SystemClock.uptimeMillis()
    }

    companion object {
        @JvmField
        val shared = AppLaunchTracker()
    }
}
