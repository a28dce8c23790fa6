package com.uxcam.shared.state

import android.graphics.Rect

/**
 * The occluded rects of the screen being left, in its decor view's pixels, kept so they stay
 * covered while the next screen settles.
 */
data class TransitionOcclusionSnapshot(
    val screenName: String?,
    val rects: List<Rect>,
)
