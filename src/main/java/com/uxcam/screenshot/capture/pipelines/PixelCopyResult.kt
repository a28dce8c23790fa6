package com.uxcam.screenshot.capture.pipelines

import android.graphics.Bitmap
import android.graphics.Point
import android.view.View
import com.uxcam.screenshot.capture.OcclusionSnapshot

sealed interface PixelCopyResult {
    data class Success(val bitmap: Bitmap, val attempts: Int) : PixelCopyResult

    /** copyResult is the PixelCopy result code, or -1 when no copy was issued. */
    data class Failure(val error: PixelCopyException, val copyResult: Int, val attempts: Int) : PixelCopyResult
}

class PixelCopyException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** A window copy's outcome with the occlusion snapshot matched to the copied frame, if any. */
data class PixelCopyCapturePayload(val result: PixelCopyResult, val snapshot: OcclusionSnapshot?)

/** Scroll offsets of the scrollable views, read at [measuredAtMs] (uptime) before the copy. */
data class FrameMeasurement(val measuredAtMs: Long, val beforeScrollPositions: Map<View, Point>)
