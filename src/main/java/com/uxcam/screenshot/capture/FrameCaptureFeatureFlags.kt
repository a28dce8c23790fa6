package com.uxcam.screenshot.capture

import java.util.concurrent.ConcurrentHashMap

/** Capture features switched on by the SDK's settings; all are off until set. */
object FrameCaptureFeatureFlags {
    private val flags = ConcurrentHashMap<String, Boolean>()

    fun isEnabled(name: String): Boolean = flags[name] ?: false

    fun set(name: String, enabled: Boolean) {
        flags[name] = enabled
    }
}
