/*
 * Draws a corner-bar marker on a decor view's overlay so that a captured frame can be matched to a
 * SnapshotBuffer slot. While active, each draw advances the buffer cursor under its lock, reports
 * the phase to phaseListener, and paints one bar per set bit at the pixels SnapshotBuffer.match
 * reads. attach adds a pre-draw listener that keeps invalidating; detach removes it.
 */
package com.uxcam.screenshot.marker

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import kotlin.concurrent.withLock

class MarkerDrawable(
    val config: MarkerConfig
) : Drawable() {

    @Volatile var phase: Int = 0
    @Volatile var active: Boolean = false
    @Volatile var snapshotBuffer: SnapshotBuffer? = null
    @Volatile var phaseListener: ((Int) -> Unit)? = null
    val paint = Paint().apply { color = Color.argb(config.alpha, 0xFF, 0x00, 0xFF) }
    var decorViewRef: WeakReference<ViewGroup>? = null

    override fun draw(canvas: Canvas) {
        if (!active) return
        snapshotBuffer?.let { buf ->
            buf.lock.withLock {
                // Cycles through 1..15 and skips 0. For example, cursor 15 gives (15 % 15) + 1 =
                // 1, and cursor 0 also gives 1, so a drawn phase is never the no-marker value.
                buf.cursor = (buf.cursor % 15) + 1
                phase = buf.cursor
            }
            phaseListener?.invoke(phase)
        }
        val corner = phase
        if (corner == 0) return
        val w = canvas.width
        val h = canvas.height
        // Uses the same size check as SnapshotBuffer.match, which samples pixels at w - 3 and h -
        // 4.
        if (w < 5 || h < 5) return
        decorViewRef?.get()?.let { dv ->
            if (dv.width != bounds.width() || dv.height != bounds.height()) {
                setBounds(0, 0, dv.width, dv.height)
            }
        }

        val markerLength = config.markerLength
        // Each set bit of the phase draws a short bar in one corner.
        for (bit in 0 until 4) {
            if ((corner shr bit) and 1 == 0) continue
            val px = when (bit) {
                0 -> 1; 1 -> w - 3; 2 -> 1; 3 -> w - 3
                else -> 0
            }.toFloat()
            val py = when (bit) {
                0, 1 -> 1f; 2 -> (h - 4).toFloat(); 3 -> (h - 4).toFloat()
                else -> 0f
            }
            // For example, phase 5 (binary 0101) sets bits 0 and 2. It draws the top-left bar at
            // (1, 1) and the bottom-left bar at (1, h - 4), each 1 pixel wide and markerLength
            // tall.
            canvas.drawRect(px, py, px + 1f, py + markerLength, paint)
        }
    }

    fun attach(decorView: ViewGroup) {
        decorViewRef = WeakReference(decorView)
        setBounds(0, 0, decorView.width, decorView.height)
        decorView.overlay.add(this)
        decorView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        decorView.invalidate()
    }

    fun detach() {
        decorViewRef?.get()?.let { dv ->
            try { dv.viewTreeObserver.removeOnPreDrawListener(preDrawListener) }
            catch (_: IllegalStateException) {}
            dv.overlay.remove(this)
        }
        decorViewRef = null
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Suppress("DEPRECATION") override fun getOpacity() = PixelFormat.TRANSLUCENT

    val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (active) invalidateSelf()
        true
    }
}
