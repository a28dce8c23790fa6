package com.uxcam.internals

import android.app.Application
import java.lang.ref.WeakReference

/** Holds the application without keeping it alive. */
class ApplicationHolder(application: Application?) {
    private val ref = WeakReference(application)

    val application: Application? get() = ref.get()
}
