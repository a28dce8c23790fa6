/*
 * Carries what to copy from, an optional sub-rectangle to read, and the bitmap that receives the
 * pixels.
 */
package com.uxcam.screenshot.capture

import android.graphics.Bitmap
import android.graphics.Rect

data class PixelCopyRequest(
    val source: PixelCopySource,
    val sourceRect: Rect?,
    val destination: Bitmap,
)
