package com.uxcam.internals.screenaction

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import com.uxcam.screenaction.models.UXCamView
import com.uxcam.screenaction.utils.Util

/** Names a touched view and tells which kind of event the touch is on it. */
class ViewNameResolver {

    fun setViewNameAndEventToUXCamView(view: View, uxCamView: UXCamView) {
        uxCamView.viewName = resolveName(view)
        uxCamView.eventType = when {
            view is EditText -> EVENT_TEXT_INPUT
            view is CompoundButton -> EVENT_TOGGLE
            view is SeekBar -> EVENT_SLIDE
            uxCamView.isScrollable -> EVENT_SCROLL
            else -> EVENT_TAP
        }
    }

    /** Content description, else the label of a non-editable text view, else the id's name, else the class name. */
    private fun resolveName(view: View): String {
        view.contentDescription?.takeIf { it.isNotBlank() }?.let { return it.toString() }
        if (view is TextView && view !is EditText && !view.text.isNullOrBlank()) return view.text.toString()
        return Util.getResourceName(view).ifEmpty { view.javaClass.simpleName }
    }

    companion object {
        const val EVENT_TAP = 1
        const val EVENT_TOGGLE = 2
        const val EVENT_SLIDE = 3
        const val EVENT_SCROLL = 4
        const val EVENT_TEXT_INPUT = 5
    }
}
