/*
 * Walks a view tree depth-first in child-index order to collect the bounds of views drawn over a
 * target. A view counts as above once the walk has passed the target, when its z exceeds the
 * target's, or when a parent was above by z. The target's own ancestors never count. Rects are
 * tested against the target in window coordinates, then shifted to screen coordinates.
 */
package com.uxcam.screenshot.helper

import android.graphics.Rect
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import java.util.ArrayDeque

class OcclusionScanner(val target: View, val targetBounds: Rect) {
    val occludingRects = ArrayList<Rect>()
    val ancestors: Set<View> =
        generateSequence(target.parent) { it.parent }.takeWhile { it is ViewGroup }.map { it as View }.toSet()
    /**
     * Set when the target is popped and never reset, so each scanner instance serves a single
     * walk.
     */
    var targetReached = false
    val targetZ = target.z

    // Difference between screen and window coordinates of the target.
    val windowOffset: IntArray = run {
        val onScreen = IntArray(2).also { target.getLocationOnScreen(it) }
        val inWindow = IntArray(2).also { target.getLocationInWindow(it) }
        intArrayOf(onScreen[0] - inWindow[0], onScreen[1] - inWindow[1])
    }

    fun collectOccluders(root: ViewGroup) {
        val stack = ArrayDeque<View>()
        val inheritedAbove = ArrayDeque<Boolean>()
        stack.addLast(root)
        inheritedAbove.addLast(false)
        while (stack.isNotEmpty()) {
            val view = stack.removeLast()
            val inherited = inheritedAbove.removeLast()
            if (view === target) {
                targetReached = true
                continue
            }
            if (view.visibility != View.VISIBLE || view.alpha <= 0f) continue
            if (view.width <= 0 || view.height <= 0) continue
            if (!view.isAttachedToWindow) continue
            if (view is SurfaceView) continue
            val isAncestor = view in ancestors
            // Only the z-based flag passes to children; targetReached already covers every view
            // visited later.
            val isAboveTarget = (inherited || (!isAncestor && view.z > targetZ))
            val currentAbove = targetReached || isAboveTarget
            if (currentAbove && !isAncestor) {
                // A ViewGroup with no background or foreground paints nothing itself, so it is
                // skipped here while its children are still walked.
                val isTransparentContainer =
                    view is ViewGroup && view.background == null && view.foreground == null
                if (!isTransparentContainer) {
                    val r = Rect()
                    if (view.getGlobalVisibleRect(r) && Rect.intersects(targetBounds, r)) {
                        r.offset(windowOffset[0], windowOffset[1])
                        occludingRects += r
                    }
                }
            }
            if (view is ViewGroup) {
                for (i in view.childCount - 1 downTo 0) {
                    stack.addLast(view.getChildAt(i))
                    inheritedAbove.addLast(isAboveTarget)
                }
            }
        }
    }
}
