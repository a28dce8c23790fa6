/*
 * Runs one capture attempt by invoking the shared attemptCapture lambda, and throws
 * UninitializedPropertyAccessException if the holder is still null.
 */
package com.uxcam.screenshot.capture.pipelines

import kotlin.jvm.internal.Ref

internal class AttemptCaptureRunnable(
    private val attemptCapture: Ref.ObjectRef<(() -> Unit)?>,
) : Runnable {
    override fun run() {
        (attemptCapture.element
            ?: throw UninitializedPropertyAccessException("lateinit property attemptCapture has not been initialized"))()
    }
}
