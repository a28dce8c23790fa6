/*
 * Passes a capture request to PixelCopy.request, choosing the window or surface overload by the
 * request's source type. The listener then gets PixelCopy's result code on the thread of
 * listenerHandler.
 */
package com.uxcam.screenshot.capture

import android.os.Handler
import android.view.PixelCopy

/** Sends requests to the platform's PixelCopy. */
class AndroidPixelCopyRequestDispatcher : PixelCopyRequestDispatcher {
    override fun request(request: PixelCopyRequest, listenerHandler: Handler, listener: (Int) -> Unit) {
        // Both branches send the same source rect and destination bitmap, so only the source
        // differs between a window copy and a surface copy.
        when (val source = request.source) {
            is PixelCopySource.WindowSource ->
                PixelCopy.request(source.window, request.sourceRect, request.destination, listener, listenerHandler)
            is PixelCopySource.SurfaceSource ->
                PixelCopy.request(source.surface, request.sourceRect, request.destination, listener, listenerHandler)
        }
    }
}
