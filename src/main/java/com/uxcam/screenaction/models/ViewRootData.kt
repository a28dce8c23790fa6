package com.uxcam.screenaction.models

import android.graphics.Rect
import android.view.View
import android.view.WindowManager

/** A window's root view with its on-screen rect and window layout parameters. */
class ViewRootData(
    @JvmField val view: View,
    @JvmField val rect: Rect,
    @JvmField val layoutParam: WindowManager.LayoutParams,
)
