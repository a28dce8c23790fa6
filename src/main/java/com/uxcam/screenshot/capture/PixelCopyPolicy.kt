/*
 * Retry settings for capture: by default one attempt, no local timeout, and retry on no-data or
 * timeout errors.
 */
package com.uxcam.screenshot.capture

import android.view.PixelCopy

internal data class PixelCopyPolicy(
    val maxAttempts: Int = 1,
    val timeoutMs: Long = 0L,
    val retryDelayMs: Long = 16L,
    val retryableCodes: Set<Int> = setOf(PixelCopy.ERROR_SOURCE_NO_DATA, PixelCopy.ERROR_TIMEOUT),
)
