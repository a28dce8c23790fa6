/*
 * Returns screen-coordinate rectangles of views drawn over the target's visible area, using
 * OcclusionScanner for the walk; it returns an empty list when root is not a ViewGroup or the
 * target shows nothing.
 */
package com.uxcam.screenshot.helper

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

object OcclusionFinder {

    @JvmStatic
    fun findOccluders(root: View, target: View): List<Rect> {
        val rootGroup = root as? ViewGroup ?: return emptyList()
        val targetBounds = Rect()
        if (!target.getGlobalVisibleRect(targetBounds)) return emptyList()

        val scanner = OcclusionScanner(target, targetBounds)
        scanner.collectOccluders(rootGroup)
        return scanner.occludingRects
    }
}
