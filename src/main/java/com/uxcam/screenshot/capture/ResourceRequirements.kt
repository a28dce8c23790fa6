package com.uxcam.screenshot.capture

import android.graphics.Bitmap

/** Size and format of the frame bitmap; a size of zero or less means the base window's size. */
data class ResourceRequirements(
    val width: Int,
    val height: Int,
    val config: Bitmap.Config = Bitmap.Config.ARGB_8888,
) {
    companion object {
        fun default() = ResourceRequirements(0, 0)
    }
}
