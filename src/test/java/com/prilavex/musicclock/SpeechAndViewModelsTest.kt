package com.prilavex.musicclock

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponent
import com.prilavex.musicclock.ui.ScreenSaverActivity
import com.prilavex.musicclock.viewmodels.Clock10ViewModel
import com.prilavex.musicclock.viewmodels.ScreenSaverViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SpeechAndViewModelsTest {
    private val graph get() = (RuntimeEnvironment.getApplication() as AppMusicClock).generatedComponent() as AppComponent.AppComponentImpl
    private val store get() = graph.preferenceStoreProvider.get()
    /**
     * Read when the test is built, so restoreZone can undo what setClock changes.
     */
    private val zone: TimeZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Copies the second frame posted from now on (the first may have been drawn before the call), waiting at
     * most 10 s. [quiet] says whether the render loop is between frames, so the copy is not torn.
     */
    private fun nextFrame(frames: LiveData<Bitmap?>, quiet: () -> Boolean = { true }): Bitmap {
        var posts = -1 // observeForever hands over the current value at once; that one is not counted
        var frame: Bitmap? = null
        // Frames are copied, so later draws cannot change what the test compares.
        val observer = Observer<Bitmap?> { b -> if (++posts >= 2 && frame == null && b != null && quiet()) frame = b.copy(Bitmap.Config.ARGB_8888, false) }
        frames.observeForever(observer)
        // At most 1000 rounds of 10 ms, so about 10 s; the sleep lets real time reach the next
        // whole second, and idle delivers the posted value.
        repeat(1000) { if (frame == null) { Thread.sleep(10); idle() } }
        frames.removeObserver(observer)
        return frame!!
    }

    /** The clock view models draw on each whole second; a copy taken early in the second is safe. */
    private val earlyInSecond = { Calendar.getInstance().timeInMillis % 1000 < 800 }

    private fun Bitmap.painted(): Int {
        val pixels = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
        return pixels.count { Color.alpha(it) != 0 }
    }

    /** The clock view model as the graph's view-model factory builds it for a screen. */
    private fun clock10(): Clock10ViewModel {
        val activity = Robolectric.buildActivity(ScreenSaverActivity::class.java).setup().get()
        // initClock starts the clock; the test calls it itself.
        return ViewModelProvider(activity)[Clock10ViewModel::class.java].also { it.initClock() }
    }

    @Test
    fun clockViewModelPostsItsFaceAndRedrawsItOnASettingsChange() {
        store.setShowSeconds(false) // no second hand: frames change only when the face does
        val model = clock10()
        val before = nextFrame(model.bitmap, earlyInSecond)
        assertTrue(before.painted() > before.width * before.height / 4)
        // A new number colour must change the picture of the face.
        store.setDialerNumberColor(Color.RED)
        val after = nextFrame(model.bitmap, earlyInSecond)
        assertFalse(before.sameAs(after))
    }

    @Test
    fun aPostedFrameStaysAsPostedThroughLaterTicksAndRelease() {
        val model = clock10() // second hand shown: every tick changes the picture
        var shown: Bitmap? = null
        var asPosted: Bitmap? = null
        val observer = Observer<Bitmap?> { b -> if (shown == null && b != null && earlyInSecond()) { shown = b; asPosted = b.copy(Bitmap.Config.ARGB_8888, false) } }
        model.bitmap.observeForever(observer)
        repeat(1000) { if (shown == null) { Thread.sleep(10); idle() } }
        model.bitmap.removeObserver(observer)
        nextFrame(model.bitmap) // two more ticks
        // The bitmap that was shown still matches its copy after later ticks, so frames are not
        // drawn over after they are posted.
        assertTrue(shown!!.sameAs(asPosted))
        model.release()
        idle()
        // Neither the shown frame nor the current one is recycled by release.
        assertFalse(shown!!.isRecycled)
        assertFalse(model.bitmap.value!!.isRecycled)
    }

    @Test
    fun screenSaverDrawsTheStyleTheSettingsChoose() {
        store.setShowSeconds(false)
        // Page 10 should draw the same picture as Clock10ViewModel, which the check below
        // compares.
        store.setScreenSaverPage(10)
        val activity = Robolectric.buildActivity(ScreenSaverActivity::class.java).setup().get()
        val saver = ViewModelProvider(activity)[ScreenSaverViewModel::class.java]
        val clock = clock10()
        // both copies early in a second; a minute turning between them is tried again
        assertTrue((1..3).any { nextFrame(saver.bitmap, earlyInSecond).sameAs(nextFrame(clock.bitmap, earlyInSecond)) })
    }

    /** Sets the default time zone so that the local time is now exactly [hour]:[minute]:00. */
    private fun setClock(hour: Int, minute: Int) {
        val day = 86_400_000L
        // Target time of day minus the current UTC time of day. Example: at 22:00 UTC, 10:15 gives
        // 36,900,000 − 79,200,000 = −42,300,000 ms, so UTC−11:45.
        var offset = ((hour * 60 + minute) * 60_000L - Calendar.getInstance().timeInMillis % day) % day
        // Folding into ±12 h keeps the offset in range for Int and for a valid time zone.
        if (offset > day / 2) offset -= day
        if (offset < -day / 2) offset += day
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "test"))
    }

    @Test
    fun timeIsSpokenOnADueIntervalInsideTheWindowOnly() {
        // Marking the device locale as available lets the engine take it as its language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        val speaker = graph.speakManagerProvider.get()
        idle() // the speech engine reports ready
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Robolectric does not call the init listener on its own; the test reports success itself.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("the engine has the device's locale, so it speaks in it", Locale.getDefault(), tts.currentLanguage)
        store.setSpeakTimePeriodically(true)
        store.setSpeakTimeStartTime("09:00")
        store.setSpeakTimeEndTime("17:30")
        // Window 09:00 to 17:30, speaking every 15 minutes.
        store.setInterval15minute(true)
        fun speaksAt(hour: Int, minute: Int): Boolean {
            val before = tts.spokenTextList.size
            setClock(hour, minute)
            speaker.announceTimeIfDue()
            return tts.spokenTextList.size > before
        }
        // 10:15 is on a 15-minute mark inside the window.
        assertTrue(speaksAt(10, 15))
        // Spoken in 12-hour form with AM/PM.
        assertEquals("10:15 AM", tts.lastSpokenText)
        assertFalse(speaksAt(10, 20)) // not on a chosen interval
        assertFalse(speaksAt(18, 0)) // hourly, but after the window
        store.setSpeakTimePeriodically(false)
        // With periodic speech off, nothing is spoken even on the hour inside the window.
        assertFalse(speaksAt(12, 0))
    }
}
