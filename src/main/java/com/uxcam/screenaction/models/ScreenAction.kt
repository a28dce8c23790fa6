package com.uxcam.screenaction.models

import android.graphics.Rect
import org.json.JSONArray

/** One touched view as a screen action: what was touched, where, and the values it carried. */
class ScreenAction(
    @JvmField val id: Int,
    @JvmField val resourceName: String,
    @JvmField var rect: Rect?,
    @JvmField val scale: Float,
    @JvmField val position: Int,
    @JvmField val className: String,
    @JvmField val uxCamView: UXCamView,
    @JvmField val superclassNames: JSONArray,
) {
    var name: String = ""
    var event: Int = 0
    var value: String? = null
    var viewsInGroupView: MutableList<UXCamView> = mutableListOf()
    var detectorType: String = ""
    val customData: MutableMap<String, Any?> = LinkedHashMap()

    fun addToCustomData(key: String, value: Any?) {
        customData[key] = value
    }
}
