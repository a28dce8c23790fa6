/*
 * A sealed capture outcome that callers match exhaustively: Success holds the bitmap, and Failure
 * holds a status code, an optional exception and an abandoned flag.
 */
package com.uxcam.screenshot.capture

import android.graphics.Bitmap

sealed interface PixelCopyBitmapResult {
    data class Success(
        val bitmap: Bitmap,
        val attempts: Int
    ) : PixelCopyBitmapResult

    data class Failure(
        val code: Int,
        val attempts: Int,
        val error: Exception? = null,
        val abandoned: Boolean = false
    ) : PixelCopyBitmapResult
}
