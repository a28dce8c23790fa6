package com.uxcam.screenshot.capture

import android.app.Activity

/** Per-screen capture preferences a host may supply with a request. */
class OcclusionPreferences

fun interface OcclusionPreferenceProvider {
    fun getPreferences(activity: Activity, screenName: String?, screenId: String?): OcclusionPreferences
}
