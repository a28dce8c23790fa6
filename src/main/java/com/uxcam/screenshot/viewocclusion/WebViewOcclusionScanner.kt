package com.uxcam.screenshot.viewocclusion

import android.app.Activity
import android.view.View
import com.uxcam.screenshot.capture.WebViewRectSnapshot

/**
 * Finds the rects to occlude inside the web views under the given roots, waiting at most
 * [timeoutMs]. Supplied by the host that embeds web content.
 */
interface WebViewOcclusionScanner {
    suspend fun scanAllWebViews(
        activity: Activity,
        rootViews: List<View>,
        occludeTextFields: Boolean,
        timeoutMs: Long,
    ): List<WebViewRectSnapshot>
}
