package com.uxcam.screenshot.viewocclusion

import android.view.View

/** A window's topmost view, the key of that window's sensitive views. Equal only to the same view. */
data class ViewRoot(val view: View)
