/*
 * Robolectric tests check that each settings control writes its value into the repository's
 * settings and posts AppEvent.SettingUpdate. The test instance subscribes to the default EventBus
 * around every test and counts those events. posts() zeroes the count, runs a change, drains the
 * main looper and requires at least one event. Most checks open SettingsFragment as a dialog over
 * MainActivity and drive its binding or the AlertDialogs it shows, found through ShadowDialog; two
 * drive ChangePositionActivity and DialBackgroundChangeActivity directly.
 */
package com.prilavex.musicclock

import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponent
import app.settings.SettingsFragment
import com.prilavex.musicclock.ui.ChangePositionActivity
import com.prilavex.musicclock.ui.DialBackgroundChangeActivity
import com.prilavex.musicclock.ui.MainActivity
import com.prilavex.musicclock.widget.CircleAlarmTimerView
import events.AppEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import planets.PlanetAdapter

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val repository by lazy {
        ((RuntimeEnvironment.getApplication() as AppMusicClock).generatedComponent() as AppComponent.AppComponentImpl)
            .commonRepositoryProvider.get()
    }
    /**
     * A getter, so each assertion goes through repository.settings again rather than using a value
     * captured before the change.
     */
    private val settings get() = repository.settings
    private var events = 0

    /**
     * With the default thread mode the event is delivered on the posting thread, so the counter is
     * bumped inside the post call.
     */
    @Subscribe
    fun onSettingUpdate(event: AppEvent.SettingUpdate) {
        events++
    }

    @Before
    fun register() = EventBus.getDefault().register(this)

    /**
     * Unregistering after each test keeps the default bus from holding, and calling, a test
     * instance that is done.
     */
    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openSettings(): SettingsFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = SettingsFragment()
        fragment.show(activity.supportFragmentManager, "settings")
        // show() only schedules the fragment transaction; idling commits it so the binding exists
        // when the fragment is returned.
        idle()
        return fragment
    }

    /** Runs [change] and checks that it posted the settings event. */
    private fun posts(change: () -> Unit) {
        // Reset first so only events from this change count.
        events = 0
        change()
        idle()
        assertTrue("settings event posted", events > 0)
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun checkBoxesRadiosSeekBarAndLabelSaveTheirSetting() {
        val b = openSettings().binding
        posts { b.ckbShowSecond.performClick() }
        assertEquals(b.ckbShowSecond.isChecked, settings.showSeconds)
        posts { b.ckbHideSlideToUnlockLabel.performClick() }
        assertTrue(settings.isSlideToUnlockLabelHidden)
        posts { b.ckbInterval5minute.performClick() }
        assertTrue(settings.isInterval5minute)
        posts { b.ckbShowBattery.performClick() }
        assertTrue(settings.isBatteryShow && b.batteryGroup.visibility == View.VISIBLE)
        posts { b.rbShowOnLock.performClick() }
        assertEquals(1, settings.screenSaverClock)
        posts { b.rb24hr.performClick() }
        assertFalse(settings.is12HourFormat)
        posts { (b.rgFont.getChildAt(3) as AppCompatRadioButton).performClick() }
        assertEquals(3, settings.fontStyle)
        posts { b.sbSize.progress = 30 }
        // Progress 30 is saved as size 80, so the bar's progress is not the stored size itself.
        assertEquals(80, settings.size)
        posts { b.edtLabel.setText(" Hi ") }
        // Spaces around the typed label are trimmed before saving: " Hi " is stored as "Hi".
        assertEquals("Hi", settings.label)
    }

    @Test
    fun colourPickerAndHandStyleSaveTheChoice() {
        val fragment = openSettings()
        posts {
            fragment.showColorPicker(9, Color.RED)
            // Confirming the picker with RED stores RED as batteryColor.
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertEquals(Color.RED, settings.batteryColor)
        posts {
            fragment.binding.btnClockHandStyle.performClick()
            val dialog = latestDialog()
            // Item position 2 (id 2) is the third entry; confirming it saves handStyle 2.
            dialog.listView.performItemClick(null, 2, 2)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertEquals(2, settings.handStyle)
    }

    @Test
    fun resetPutsTheDefaultsBack() {
        repository.preferences.setBackgroundColor(Color.BLUE)
        repository.preferences.setText("Mine")
        val b = openSettings().binding
        posts {
            b.btnResetDefault.performClick()
            // Reset asks for confirmation in a custom dialog; its btnResetYes applies the
            // defaults, which also clears the label field on screen.
            latestDialog().findViewById<View>(R.id.btnResetYes)!!.performClick()
        }
        assertEquals(Color.BLACK, settings.backgroundColor)
        assertEquals("", settings.label)
        assertEquals("", b.edtLabel.text.toString())
    }

    @Test
    fun speakTimeRangeIsSavedFromTheDial() {
        val b = openSettings().binding
        posts {
            b.btnSpeakTimeBetween.performClick()
            val dialog = latestDialog()
            val dial = dialog.findViewById<CircleAlarmTimerView>(R.id.timeSelectionView)!!
            // Laying the dial out at 400 × 400 gives touch points a geometry: (390, 200) is on the
            // right edge at mid-height.
            dial.layout(0, 0, 400, 400)
            // The right side of the 24-hour ring is 06:00; the start knob (10:01) is the nearer one.
            val t = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                dial.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 390f, 200f, 0))
            }
            assertEquals("06:00", dialog.findViewById<AppCompatTextView>(R.id.tvStartTime)!!.text.toString())
            dialog.findViewById<View>(R.id.btnSave)!!.performClick()
        }
        assertEquals("06:00", settings.speakTimeStartTime)
        // Only the nearer knob moves, so the end time keeps its earlier 19:01.
        assertEquals("19:01", settings.speakTimeEndTime)
    }

    @Test
    fun positionScreenSavesTheOffsets() {
        val activity = Robolectric.buildActivity(ChangePositionActivity::class.java).setup().get()
        posts { activity.findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 150 }
        // Seek-bar progress 150 saves vertical offset 50, and one tap on fabEnd saves horizontal
        // offset 10.
        assertEquals(50, settings.verticalOffset)
        posts { activity.findViewById<View>(R.id.fabEnd).performClick() }
        assertEquals(10, settings.horizontalOffset)
    }

    @Test
    fun dialBackgroundScreenSavesTheChosenImage() {
        val activity = Robolectric.buildActivity(DialBackgroundChangeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Without a measure and layout the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null; 900 × 1600 is enough to bind position 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 900, 1600)
        posts { (list.findViewHolderForAdapterPosition(3) as PlanetAdapter.PlanetViewHolder).binding.imageView.performClick() }
        assertEquals(R.drawable.clock4, settings.dialBackgroundResId)
    }
}
