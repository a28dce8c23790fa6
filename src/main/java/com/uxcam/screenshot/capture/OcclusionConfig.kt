/*
 * Holds occlusion settings and builds them from feature flags. fromFeatureFlags chooses a
 * keyboard-overlay config from a flag and the Android version, reads the AI text-occlusion flag,
 * and fixes the colour to red with GPU blur on.
 */
package com.uxcam.screenshot.capture

import android.graphics.Color
import android.os.Build
import com.uxcam.screenshot.keyboardoverlay.AnimationPolicy
import com.uxcam.screenshot.keyboardoverlay.KeyboardOverlayConfig

/**
 * Configuration for occlusion processing.
 */
data class OcclusionConfig(
    val occlusionColor: Int = Color.RED,
    val enableAITextOcclusion: Boolean = false,
    val useGPUBlur: Boolean = true,
    val enableKeyboardOverlay: Boolean = true,
    val keyboardOverlayConfig: KeyboardOverlayConfig = KeyboardOverlayConfig(),
) {
    companion object {
        fun fromFeatureFlags(): OcclusionConfig {
            val config =
                if (FrameCaptureFeatureFlags.isEnabled("keyboard_overlay_insets") &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ) {
                    // The overlay is enabled only when the flag is set and the device runs Android
                    // R (API 30) or later, with maxDwellMs of 8.
                    KeyboardOverlayConfig(
                        animationPolicy = AnimationPolicy.ANIMATED,
                        maxDwellMs = 8L,
                        isEnabled = true,
                    )
                } else {
                    // If either condition fails, for example the flag is on but the API level is
                    // 29, the overlay is disabled and maxDwellMs is 0.
                    KeyboardOverlayConfig(
                        animationPolicy = AnimationPolicy.ANIMATED,
                        maxDwellMs = 0L,
                        isEnabled = false,
                    )
                }
            // enableKeyboardOverlay keeps its default of true here, so only the nested config's
            // isEnabled follows the flag.
            return OcclusionConfig(
                occlusionColor = Color.RED,
                enableAITextOcclusion = FrameCaptureFeatureFlags.isEnabled("ai_text_occlusion"),
                useGPUBlur = true,
                keyboardOverlayConfig = config,
            )
        }
    }
}
