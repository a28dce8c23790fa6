package com.uxcam.internals.screenaction

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.uxcam.screenaction.models.UXCamView
import com.uxcam.screenaction.tracker.ScreenActionTracker
import com.uxcam.screenaction.utils.Util

/** Thin [View.OnTouchListener] wrapper that records each touch as a [UXCamView]
 * for the current gesture and delegates to the wrapped listener. */
class ScreenActionTouchListener(private val wrappedListener: View.OnTouchListener?, private val position: Int) :
    View.OnTouchListener {

    private val viewNameResolver = ViewNameResolver()


    /**
     * Returns false unless the wrapped listener is called, and any exception is swallowed, so the
     * view still runs its own touch handling.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        try {
            ScreenActionTracker.touchListenerFired = true
            // A CANCEL never starts a new list; views from the cancelled gesture stay collected
            // until a later non-cancel touch.
            if (event.action != MotionEvent.ACTION_CANCEL && ScreenActionTracker.clearViewArray) {
                ScreenActionTracker.viewArrayList = ArrayList()
            }
            // The collected views are reset on the next touch after an up/cancel, or after a touch on
            // a view group that has exactly one view ancestor
            ScreenActionTracker.clearViewArray = event.action == MotionEvent.ACTION_UP ||
                event.action == MotionEvent.ACTION_CANCEL ||
                (v is ViewGroup && v.parent is View && (v.parent as View).parent !is View)

            // The rect starts empty here.
            val uxCamView = UXCamView(v, Rect())

            uxCamView.setPosition(position)
            uxCamView.setTime(Util.getCurrentUxcamTimeStrict())
            viewNameResolver.setViewNameAndEventToUXCamView(v, uxCamView)
            ScreenActionTracker.viewArrayList.add(uxCamView)

            // Only delegate when this call comes directly from android.view.View
            val callerClass = Thread.currentThread().stackTrace[3].className
            val superClass = View::class.java.name
            // Frame 3 is read as the caller of onTouch. If anything other than View called it, the
            // wrapped listener is skipped.
            if (wrappedListener != null && callerClass == superClass) {
                return wrappedListener.onTouch(v, event)
            }
        } catch (e: Exception) {
        }
        return false
    }
}
