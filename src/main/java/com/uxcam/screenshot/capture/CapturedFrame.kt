package com.uxcam.screenshot.capture

import android.graphics.Bitmap

enum class CaptureMethod { PIXEL_COPY, CANVAS }

/**
 * captureMethod is a [CaptureMethod] name. processingTimeMs is the occlusion time; failedClosed
 * marks a frame blanked because occlusion failed.
 */
data class FrameMetadata(
    val captureMethod: String?,
    val captureTimeMs: Long = 0L,
    val processingTimeMs: Long = 0L,
    val occlusionApplied: Boolean = false,
    val failedClosed: Boolean = false,
)

/** A captured frame. returnToPool, when set, takes the bitmap back instead of recycling it. */
data class CapturedFrame(
    val bitmap: Bitmap,
    val metadata: FrameMetadata,
    val returnToPool: ((Bitmap) -> Unit)? = null,
    val occlusionSnapshot: OcclusionSnapshot? = null,
)
