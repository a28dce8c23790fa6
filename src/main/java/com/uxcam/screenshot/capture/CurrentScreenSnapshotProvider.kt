/*
 * Supplies the current screen snapshot from the screenshot module's occlusion state, or null if
 * anything throws.
 */
package com.uxcam.screenshot.capture

import com.uxcam.screenshot.di.ScreenshotModule
import com.uxcam.shared.state.ScreenSnapshot

internal object CurrentScreenSnapshotProvider : () -> ScreenSnapshot? {
    override fun invoke(): ScreenSnapshot? =
        runCatching {
            ScreenshotModule.getInstance().occlusionScreenState.current()
        }.getOrNull()
}
