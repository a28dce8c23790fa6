package com.uxcam.screenshot.capture

import com.uxcam.screenaction.models.ViewRootData

/** One window to capture, by its root. */
data class CaptureWindow(val rootData: ViewRootData)

/** The windows of one frame, bottom to top. */
data class CaptureWindowSet(val windows: List<CaptureWindow>)
