package com.uxcam.screenshot.occlusion

import com.uxcam.screenshot.model.MLKitLanguage

/**
 * AI-detected text occlusion rule.
 *
 * This is a full-screen occlusion rule whose effect is a transform of the
 * captured image rather than a block of the capture.
 *
 * @property language Supported ML Kit language for text detection.
 * @property blocksGestures Whether the occluded area blocks touch events.
 */
data class AITextOcclusion(
    val language: MLKitLanguage,
    val blocksGestures: Boolean = true
) : FullScreenOcclusion {
    override val type: OcclusionType = OcclusionType.AI_TEXT
    /**
     * TRANSFORM makes hasTransform true and isBlockingCapture false for a screen resolving to this
     * rule, so capture still happens.
     */
    override val effect: Effect = Effect.TRANSFORM
}
