package com.uxcam.screenshot.capture

import android.graphics.Rect

/** Captures a request's frame with its occlusions applied. */
interface OcclusionSnapshotProvider {
    suspend fun capture(request: FrameCaptureRequest): FrameCaptureResult

    /** Draws the frame on the calling thread, which must be the main thread. */
    fun captureSync(request: FrameCaptureRequest): FrameCaptureResult
}

/** The occluded frame, or null when none could be captured, plus the web view rects found. */
data class FrameCaptureResult(
    val request: FrameCaptureRequest,
    val frame: CapturedFrame?,
    val webViewRects: List<WebViewRectSnapshot>? = null,
)

/** A rect inside a web view to occlude, in screen pixels. */
data class WebViewRectSnapshot(val rect: Rect)
