/*
 * Turns a touched view, recorded as a UXCamView, into a ScreenAction. getScreenAction reads the
 * view from the UXCamView's weak reference and builds the action with the view's resource name,
 * class name and ancestor class names. When appInForeground is false, it also copies the view name
 * and event type and calls populateActionFromView to add widget-specific values. The companion's
 * WeakHashMap is shared by all instances and ties each EditText to the watcher attached for its
 * latest action.
 */
package com.uxcam.internals.screenaction

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar

import com.uxcam.screenaction.models.ScreenAction
import com.uxcam.screenaction.models.UXCamView
import com.uxcam.screenaction.utils.Util
import com.uxcam.screenaction.views.ViewSystemScreenActionProvider

import org.json.JSONArray

import java.util.WeakHashMap

class ViewSystemActionProvider : ViewSystemScreenActionProvider {

    companion object {
        /* The text watcher last attached to each EditText, so a new touch replaces it */
        private val textWatchers = WeakHashMap<EditText, ScreenActionTextWatcher>()

        @JvmStatic
        fun getSuperclassNames(type: Class<*>) = JSONArray().also {
            // Collects every ancestor in order, from the immediate superclass up to Object; for a
            // chain A extends B extends C, this gives [B, C, Object].
            val superClasses = ArrayList<Class<*>>()
            var currentClass = type
            while (currentClass.superclass != null) {
                currentClass = currentClass.superclass
                superClasses.add(currentClass)
            }
            /* remove the immediate superclass */
            superClasses.removeAt(0)
            /* remove root superclass(Object.class) */
            if (superClasses.size > 0) superClasses.removeAt(superClasses.size - 1)

            val maxSuperclassNameLogCount = 4
            // After trimming the first and last entries, the example [B, C, Object] becomes [C];
            // at most four names, nearest ancestor first, go into the array.
            repeat(superClasses.size.coerceAtMost(maxSuperclassNameLogCount)) { index ->
                it.put(superClasses[index].name)
            }
        }

        @JvmStatic
        fun populateActionFromView(view: View, action: ScreenAction) {
            // The first matching branch wins, and a view matching none of these types leaves the
            // action unchanged.
            when (view) {
                is EditText -> {
                    /* Attach a TextWatcher to detect text change in EditText, in place of the last touch's one */
                    textWatchers.remove(view)?.let(view::removeTextChangedListener)
                    // The new watcher is both stored and registered, so the next touch on this
                    // EditText detaches it before adding its own; the map holds its keys weakly,
                    // so an entry goes away once its EditText is collected.
                    view.addTextChangedListener(ScreenActionTextWatcher(action).also { textWatchers[view] = it })
                }

                is CompoundButton ->
                    /* set values of checkbox and radio button to on/off */
                    action.value = if (view.isChecked) "on" else "off"

                is SeekBar ->
                    /* set seekbar value to its progress */
                    action.value = view.progress.toString()

                is ImageView -> action.addToCustomData("content_desc", view.contentDescription)
                is ViewGroup -> {
                    val childViewList = mutableListOf<UXCamView>()
                    // Both branches set an empty child list; only a group that UXCamView reports
                    // as scrollable also records its scroll offsets.
                    if (UXCamView(view, Rect()).isScrollable) {
                        action.addToCustomData("scroll_x", view.scrollX)
                        action.addToCustomData("scroll_y", view.scrollY)
                        action.viewsInGroupView = childViewList
                    } else {

                        action.viewsInGroupView = childViewList
                    }
                }
            }
        }
    }

    override fun getScreenAction(uxCamView: UXCamView, scale: Float, appInForeground: Boolean): ScreenAction? {
        val backingView = uxCamView.view.get()
        return try {
            // If the view was already collected, checkNotNull throws inside the try and the method
            // returns null.
            val resourceName = Util.getResourceName(checkNotNull(backingView))
            // With appInForeground true, the resource and class names are blank and the event is
            // -1, and no widget data is added; detectorType is set in both cases.
            ScreenAction(
                backingView.id,
                if (appInForeground) "" else resourceName,
                uxCamView.rect,
                scale,
                uxCamView.position,
                if (appInForeground) "" else backingView.javaClass.name,
                uxCamView,
                getSuperclassNames(backingView.javaClass)
            ).apply {
                if (!appInForeground) {
                    name = uxCamView.viewName
                    event = uxCamView.eventType

                    populateActionFromView(backingView, this)
                } else {
                    event = -1
                }
                detectorType = "onTouchEvent"
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }
}
