package com.uxcam.screenshot.marker

/**
 * Look of the frame marker: paint alpha (0-255) of its bars and their length in pixels.
 */
data class MarkerConfig(
    val alpha: Int = 255,
    val markerLength: Float = 3f,
)
