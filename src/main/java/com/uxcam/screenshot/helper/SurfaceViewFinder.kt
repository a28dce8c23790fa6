/*
 * Collects every SurfaceView and TextureView at or under the root, in depth-first child-index
 * order, using an explicit stack.
 */
package com.uxcam.screenshot.helper

import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import java.util.ArrayDeque

object SurfaceViewFinder {

    @JvmStatic
    fun findSurfaces(root: View): ArrayList<View> {
        val result = ArrayList<View>()
        val stack = ArrayDeque<View>()
        stack.addLast(root)
        while (stack.isNotEmpty()) {
            val node = stack.removeLast()
            if (node is SurfaceView || node is TextureView) {
                result.add(node)
            }
            // Children of a CameraX PreviewView are not searched, though the PreviewView itself is
            // still tested like any other node.
            if (node is ViewGroup && node.javaClass.name != "androidx.camera.view.PreviewView") {
                for (i in node.childCount - 1 downTo 0) {
                    stack.addLast(node.getChildAt(i))
                }
            }
        }
        return result
    }
}
