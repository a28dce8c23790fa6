package com.uxcam.screenshot.capture

import android.graphics.Bitmap

/**
 * A result is either a bitmap or a failure code; both record how many attempts ran.
 */
sealed interface PixelCopyBitmapResult {
    data class Success(
        val bitmap: Bitmap,
        val attemptCount: Int
    ) : PixelCopyBitmapResult

    data class Failure(
        val code: Int,
        val attemptCount: Int,
        val error: Exception? = null,
        val timedOut: Boolean = false
    ) : PixelCopyBitmapResult
}
