package com.uxcam.screenaction.views

import com.uxcam.screenaction.models.ScreenAction
import com.uxcam.screenaction.models.UXCamView

/** Builds the [ScreenAction] of a touched view of the Android view system. */
interface ViewSystemScreenActionProvider {
    fun getScreenAction(uxCamView: UXCamView, scale: Float, appInForeground: Boolean): ScreenAction?
}
