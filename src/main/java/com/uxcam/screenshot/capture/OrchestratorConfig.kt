/*
 * Groups capture tuning values into one immutable data class whose fields all have defaults, so
 * callers name only what they change or derive variants with copy().
 */
package com.uxcam.screenshot.capture

data class OrchestratorConfig(
    val captureTimeoutMs: Long = 5_000L,
    val fallbackTimeoutMs: Long = 3_000L,
    val enableFallback: Boolean = true,
    val fallbackMaxWidth: Int = 1080,
    val fallbackMaxHeight: Int = 1920,
    val maxPoolSizeBytes: Long = 100L * 1024L * 1024L,
    val enableOcclusionProcessing: Boolean = true,
    val enableScrollDeltaCompensation: Boolean = true,
    val maxCompensationPx: Int = 100,
    val enableVelocityGating: Boolean = true,
    val velocityThresholdPxPerMs: Float = 1.25f,
    val gatingTimeoutMs: Long = 200L,
    val overlayCaptureBudgetMs: Long = 750L,
    val overlayPixelCopyTimeoutMs: Long = 500L
)
