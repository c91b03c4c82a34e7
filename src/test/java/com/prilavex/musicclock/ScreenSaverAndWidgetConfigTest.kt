/*
 * Robolectric tests check that ScreenSaverActivity finishes on a double tap, on a long press, or
 * on a ScreenEvents.Event posted on the default EventBus. They also check that
 * WidgetConfig0Activity returns its widget id with RESULT_OK on done, or RESULT_CANCELED on
 * cancel. Touches are synthesised with chosen down and event times, so the numbers passed set the
 * gesture timing rather than real waiting.
 */
package com.prilavex.musicclock

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.prilavex.musicclock.ui.ScreenSaverActivity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig0Activity
import events.ScreenEvents
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreenSaverAndWidgetConfigTest {

    private fun screenSaver() = Robolectric.buildActivity(ScreenSaverActivity::class.java).setup().get()

    /**
     * Builds a single-pointer MotionEvent at (100, 100) with the given times, dispatches it to
     * view, then recycles it back to the pool.
     */
    private fun touch(view: View, action: Int, downTime: Long, time: Long) {
        val event = MotionEvent.obtain(downTime, time, action, 100f, 100f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun screenSaverClosesOnDoubleTap() {
        val activity = screenSaver()
        val root = activity.findViewById<View>(R.id.clRootLayout)
        val t = SystemClock.uptimeMillis()
        touch(root, MotionEvent.ACTION_DOWN, t, t)
        touch(root, MotionEvent.ACTION_UP, t, t + 50)
        // One tap alone must not close the screen; the second DOWN, 150 ms after the first, is
        // what finishes it, with no UP needed.
        assertFalse(activity.isFinishing)
        touch(root, MotionEvent.ACTION_DOWN, t + 150, t + 150)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun screenSaverClosesOnLongPress() {
        val activity = screenSaver()
        val root = activity.findViewById<View>(R.id.clRootLayout)
        val t = SystemClock.uptimeMillis()
        touch(root, MotionEvent.ACTION_DOWN, t, t)
        // The looper is advanced 100 ms past the long-press timeout so the pending long-press
        // callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun screenSaverClosesOnScreenEvent() {
        val activity = screenSaver()
        EventBus.getDefault().post(ScreenEvents.Event)
        // No looper idling happens before the check, so the activity must react within the post
        // call itself.
        assertTrue(activity.isFinishing)
    }

    /**
     * Opens the config screen for widget id 42, clicks buttonId, requires the activity to finish
     * and returns it for result checks.
     */
    private fun widgetConfigClick(buttonId: Int): Activity {
        val intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42)
        val activity = Robolectric.buildActivity(WidgetConfig0Activity::class.java, intent).setup().get()
        activity.findViewById<View>(buttonId).performClick()
        assertTrue(activity.isFinishing)
        return activity
    }

    @Test
    fun widgetConfigDoneReturnsOkWithWidgetId() {
        val activity = shadowOf(widgetConfigClick(R.id.btnDone))
        assertEquals(Activity.RESULT_OK, activity.resultCode)
        // The default of 0 keeps a missing extra from matching the 42 passed in.
        assertEquals(42, activity.resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun widgetConfigCancelReturnsCanceled() {
        assertEquals(Activity.RESULT_CANCELED, shadowOf(widgetConfigClick(R.id.btnCancel)).resultCode)
    }
}
