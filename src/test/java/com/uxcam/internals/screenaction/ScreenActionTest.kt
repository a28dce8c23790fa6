/*
 * Robolectric tests of screen-action capture: ScreenActionTouchListener adds touched views to
 * ScreenActionTracker's static list and calls the listener it wraps, ViewSystemActionProvider
 * turns a view into a ScreenAction with id, names, rect, value and custom data, and
 * ScreenActionSnapshot finds the action under a point. The tracker's list is static, so touch
 * tests set clearViewArray first to start with an empty list.
 */
package com.uxcam.internals.screenaction

import android.app.Activity
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import com.uxcam.screenaction.models.ScreenAction
import com.uxcam.screenaction.models.UXCamView
import com.uxcam.screenaction.snapshot.ScreenActionSnapshot
import com.uxcam.screenaction.tracker.ScreenActionTracker
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenActionTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val provider = ViewSystemActionProvider()

    /**
     * A one-pointer event at (1, 1), sent through dispatchTouchEvent so the view's touch listener
     * runs as it would on a real touch.
     */
    private fun touch(view: View, action: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    /**
     * Scale 1 and the flag false; !! because each call here expects an action.
     */
    private fun actionOf(view: View, rect: Rect = Rect()) = provider.getScreenAction(UXCamView(view, rect), 1f, false)!!

    @Test
    fun touchListenerCollectsViewsAndCallsWrappedListener() {
        val button = Button(activity).apply { text = "Buy" }
        val group = LinearLayout(activity).apply { addView(button) }
        activity.setContentView(group)
        val wrappedCalls = ArrayList<Int>()
        // Wraps a recording listener and gives position 3, which the collected entry must carry.
        button.setOnTouchListener(ScreenActionTouchListener({ _, e -> wrappedCalls.add(e.action); true }, 3))
        // Makes the next touch start the list afresh.
        ScreenActionTracker.clearViewArray = true

        touch(button, MotionEvent.ACTION_DOWN)
        val touched = ScreenActionTracker.viewArrayList.single()
        assertSame(button, touched.view.get())
        assertEquals(3, touched.position)
        assertEquals("Buy", touched.viewName)
        assertEquals(ViewNameResolver.EVENT_TAP, touched.eventType)
        assertTrue(ScreenActionTracker.touchListenerFired)
        assertEquals(listOf(MotionEvent.ACTION_DOWN), wrappedCalls)
    }

    @Test
    fun touchListResetsOnNextTouchAfterUpOrCancelAndNotOnCancel() {
        val button = Button(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(button) })
        button.setOnTouchListener(ScreenActionTouchListener(null, 0))
        ScreenActionTracker.clearViewArray = true

        touch(button, MotionEvent.ACTION_DOWN)
        touch(button, MotionEvent.ACTION_UP)
        // Down and up add two entries, and the up marks the list to be cleared.
        assertEquals(2, ScreenActionTracker.viewArrayList.size)
        assertTrue(ScreenActionTracker.clearViewArray)
        touch(button, MotionEvent.ACTION_CANCEL)
        assertEquals("a cancel keeps the list", 3, ScreenActionTracker.viewArrayList.size)
        touch(button, MotionEvent.ACTION_DOWN)
        // The next down clears the list, leaving only its own entry.
        assertEquals(1, ScreenActionTracker.viewArrayList.size)
    }

    @Test
    fun screenActionOfCheckboxCarriesIdNamesRectAndValue() {
        val box = CheckBox(activity).apply { id = android.R.id.checkbox; isChecked = true }
        activity.setContentView(box)
        val rect = Rect(10, 20, 110, 60)

        val action = actionOf(box, rect)
        assertEquals(android.R.id.checkbox, action.id)
        assertEquals("checkbox", action.resourceName)
        assertEquals(CheckBox::class.java.name, action.className)
        assertEquals(rect, action.rect)
        // A checked box gives the value "on".
        assertEquals("on", action.value)
        assertEquals("onTouchEvent", action.detectorType)
    }

    @Test
    fun widgetsGiveTheirValues() {
        val seekBar = SeekBar(activity).apply { progress = 42 }
        val image = ImageView(activity).apply { contentDescription = "logo" }
        val edit = EditText(activity)
        val scroll = ScrollView(activity).apply {
            addView(View(activity).apply { minimumHeight = 500 })
            measure(exactly(100), exactly(100))
            layout(0, 0, 100, 100)
            scrollTo(0, 30)
        }
        val plain = FrameLayout(activity)

        assertEquals("42", actionOf(seekBar).value)
        assertEquals("logo", actionOf(image).customData["content_desc"])
        val editAction = actionOf(edit)
        // text_changed appears only once the text changes after the action was built.
        assertNull(editAction.customData["text_changed"])
        edit.setText("secret")
        assertEquals(true, editAction.customData["text_changed"])
        // Only the flag is kept, never the typed text.
        assertTrue("typed text is not stored", editAction.customData.values.none { it == "secret" })
        // 500 px of content in a 100 px view can scroll, and the scroll offset of 30 is read back.
        assertEquals(30, actionOf(scroll).customData["scroll_y"])
        assertTrue(actionOf(plain).customData.isEmpty())
        // With the last argument true the action's event is −1.
        assertEquals(-1, provider.getScreenAction(UXCamView(seekBar, Rect()), 1f, true)!!.event)
    }

    @Test
    fun retouchedEditFieldFlagsOnlyTheLatestAction() {
        val edit = EditText(activity)
        val earlier = actionOf(edit)
        // Two actions for the same field; only the later one is flagged when the text changes.
        val latest = actionOf(edit)

        edit.setText("typed")
        assertNull(earlier.customData["text_changed"])
        assertEquals(true, latest.customData["text_changed"])
    }

    @Test
    fun findAtReturnsLastActionContainingPoint() {
        // An action with a null rect, so findAt has to skip it.
        fun action(rect: Rect?) = ScreenAction(0, "", rect, 1f, 0, "", UXCamView(View(activity), Rect()), JSONArray())
        val back = action(Rect(0, 0, 100, 100))
        val front = action(Rect(50, 50, 100, 100))
        val snapshot = ScreenActionSnapshot(listOf(back, front, action(null)))

        // (60, 60) lies in both rects, and the later action in the list wins; (10, 10) lies only
        // in the back one.
        assertSame(front, snapshot.findAt(60, 60))
        assertSame(back, snapshot.findAt(10, 10))
        // Right and bottom edges are excluded, as in Rect.contains.
        assertNull("right and bottom edges are outside", snapshot.findAt(100, 50))
        // The empty snapshot finds nothing at any point.
        assertNull(ScreenActionSnapshot.EMPTY.findAt(1, 1))
    }
}
