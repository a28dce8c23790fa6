/*
 * A closed set of pixel-copy sources: either a Surface or a Window, each wrapped in its own data
 * class.
 */
package com.uxcam.screenshot.capture

import android.view.Surface
import android.view.Window

sealed interface PixelCopySource {
    data class SurfaceSource(val surface: Surface) : PixelCopySource
    data class WindowSource(val window: Window) : PixelCopySource
}
