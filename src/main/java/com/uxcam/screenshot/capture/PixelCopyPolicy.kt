package com.uxcam.screenshot.capture

/**
 * The defaults allow one untimed attempt; retry settings apply only above one.
 */
internal data class PixelCopyPolicy(
    val maxAttempts: Int = 1,
    val timeoutMs: Long = 0L,
    val retryDelayMs: Long = 16L,
    val retryableCodes: Set<Int> = setOf(3, 2),
)
