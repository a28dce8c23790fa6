package com.uxcam.internals.screenaction

import android.text.Editable
import android.text.TextWatcher

import com.uxcam.screenaction.models.ScreenAction

/** Flags an edit-text action as having changed content without storing the text itself. */
internal class ScreenActionTextWatcher(private val action: ScreenAction) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Only a flag is stored; the characters in s are never read.
        action.addToCustomData("text_changed", true)
    }
    override fun afterTextChanged(s: Editable) {}
}
