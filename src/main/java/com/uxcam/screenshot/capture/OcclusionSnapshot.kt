package com.uxcam.screenshot.capture

import android.graphics.Rect

/**
 * Rects to occlude, recorded when a frame was drawn, in pixels of content of
 * [contentWidth] x [contentHeight] (the decor view's size then).
 */
data class OcclusionSnapshot(
    val rects: List<Rect> = emptyList(),
    val composeRects: List<Rect> = emptyList(),
    val webViewRects: List<Rect> = emptyList(),
    val contentWidth: Float = 0f,
    val contentHeight: Float = 0f,
)
