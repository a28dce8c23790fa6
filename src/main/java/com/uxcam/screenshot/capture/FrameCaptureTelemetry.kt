/*
 * Logs capture events under the FrameCapture tag: failures at warn level, dropped frames and
 * occlusions at debug level. It also times captures with a monotonic clock.
 */
package com.uxcam.screenshot.capture

import android.util.Log

/** Times captures and logs their failures, dropped frames and applied occlusions. */
class FrameCaptureTelemetry {
    class CaptureTimer internal constructor() {
        /**
         * nanoTime is monotonic, so changes to the wall clock cannot skew the result. The integer
         * division truncates, so 2,900,000 ns gives 2 ms.
         */
        private val startNs = System.nanoTime()

        /** Milliseconds since the timer started. */
        fun stop(): Long = (System.nanoTime() - startNs) / 1_000_000L
    }

    fun startCaptureTimer() = CaptureTimer()

    fun recordCaptureFailure(method: CaptureMethod, error: Throwable) {
        Log.w(TAG, "capture failed ($method): ${error.message}")
    }

    fun recordFrameDropped(reason: String, value: Float) {
        Log.d(TAG, "frame dropped: $reason ($value)")
    }

    fun recordOcclusionType(type: String, detail: String) {
        Log.d(TAG, "occlusion $type: $detail")
    }

    private companion object {
        const val TAG = "FrameCapture"
    }
}
