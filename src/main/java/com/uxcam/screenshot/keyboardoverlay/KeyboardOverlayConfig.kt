package com.uxcam.screenshot.keyboardoverlay

/**
 * maxDwellMs is in milliseconds; the default of 8 is about half a 60 Hz frame. isEnabled gates the
 * overlay.
 */
data class KeyboardOverlayConfig(
    val animationPolicy: AnimationPolicy = AnimationPolicy.ANIMATED,
    val maxDwellMs: Long = 8L,
    val isEnabled: Boolean = true,
    val skipFloating: Boolean = true,
)
