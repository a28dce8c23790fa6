package com.uxcam.screenaction.tracker

import com.uxcam.screenaction.models.UXCamView

/** The views touched during the current gesture, collected by the touch listeners. */
object ScreenActionTracker {
    @JvmField
    var touchListenerFired = false

    @JvmField
    var clearViewArray = false

    @JvmField
    var viewArrayList: MutableList<UXCamView> = ArrayList()
}
