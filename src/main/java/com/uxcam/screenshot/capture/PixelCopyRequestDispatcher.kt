/*
 * A single-method interface for dispatching a PixelCopyRequest, taking a Handler and a callback
 * that receives an Int.
 */
package com.uxcam.screenshot.capture

import android.os.Handler

fun interface PixelCopyRequestDispatcher {
    fun request(
        request: PixelCopyRequest,
        listenerHandler: Handler,
        listener: (Int) -> Unit,
    )
}
