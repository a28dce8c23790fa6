package com.uxcam.screenshot.state

/** Capture state shared with the recorder: last recorded orientation and the stopping flag. */
class ScreenshotStateHolder {
    @Volatile
    var orientation: Int = 0

    @Volatile
    var isWaitingToStop: Boolean = false
}
