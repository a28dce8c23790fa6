package com.uxcam.screenshot.keyboardoverlay

/**
 * debounceMs is in milliseconds; the default of 8 is about half a 60 Hz frame.
 */
data class KeyboardOverlayConfig(
    val animationPolicy: AnimationPolicy = AnimationPolicy.ANIMATED,
    val debounceMs: Long = 8L,
    val skipFloating: Boolean = true,
)
