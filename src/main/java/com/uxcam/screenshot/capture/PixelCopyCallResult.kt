/*
 * Pairs a PixelCopy status code with any exception thrown during that call.
 */
package com.uxcam.screenshot.capture

import android.view.PixelCopy

internal data class PixelCopyCallResult(
    val code: Int,
    val error: Exception? = null
) {
    val isSuccess: Boolean
        get() = code == PixelCopy.SUCCESS && error == null
}
