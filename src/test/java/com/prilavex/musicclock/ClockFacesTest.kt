/*
 * Renders each of the twelve clock faces onto 201-pixel bitmaps with native graphics. It checks
 * that each face draws something and that colours and dial settings written through
 * SharedPreferenceStore reach the drawing. WatchSettings sees the store's writes without being
 * rebuilt, so a setter call changes the next draw. Each face lambda draws its dial into one bitmap
 * and its hands through a Canvas over a second bitmap, so the two are counted apart.
 */
package com.prilavex.musicclock

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.clockface.ArcFaceRenderer
import app.clockface.DigitalFaceRenderer
import app.clockface.DotFaceRenderer
import app.clockface.HandDrawer
import app.clockface.InfoFacePainter
import app.clockface.LabeledDialPainter
import app.clockface.MarkedDialPainter
import app.clockface.MinimalFaceRenderer
import app.clockface.NumeralDialRenderer
import app.clockface.RoundTickDialRenderer
import app.clockface.SquareTickDialRenderer
import app.clockface.TickDialPainter
import app.clockface.TickFaceRenderer
import config.WatchSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import preferences.SharedPreferenceStore
import util.TypefaceProvider

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClockFacesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The package-named preferences file, which the store writes and the settings read.
     */
    private val store = SharedPreferenceStore(context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE))
    private val settings = WatchSettings(context, store)
    private val hands = HandDrawer(context, settings)
    private val fonts = TypefaceProvider(context)
    /**
     * An odd size, so the centre passed below as 100f, 100f is the middle pixel of 0..200.
     */
    private val size = 201

    /** Each face as AppComponent builds it: draws its dial into the bitmap, then its hands onto the canvas. */
    private val faces: List<(Bitmap, Canvas) -> Unit> = listOf(
        TickFaceRenderer(settings, fonts, hands).let { f -> { b, c -> f.drawFace(context, b, size); f.drawHands(c, size, 100f, 100f) } },
        DotFaceRenderer(settings, fonts, hands).let { f -> { b, c -> f.drawFace(context, b, size); f.drawHands(c, size, 100f, 100f) } },
        DigitalFaceRenderer(settings, fonts, hands).let { f -> { b, _ -> f.drawFace(context, b, size) } },
        RoundTickDialRenderer(settings, fonts, hands).let { f -> { b, c -> f.drawFace(context, b, size); f.drawHands(c, size, 100f, 100f) } },
        SquareTickDialRenderer(settings, fonts, hands).let { f -> { b, c -> f.drawFace(context, b, size); f.drawHands(c, size, 100f, 100f) } },
        NumeralDialRenderer(settings, fonts, hands).let { f -> { b, c -> f.drawFace(context, b, size); f.drawHands(c, size, 100f, 100f) } },
        MarkedDialPainter(settings, fonts, hands).let { f -> { b, c -> f.drawDial(context, b, size); f.drawHands(c, size, 100f, 100f) } },
        TickDialPainter(settings, fonts, hands).let { f -> { b, c -> f.drawDial(context, b, size); f.drawHands(c, size, 100f, 100f) } },
        InfoFacePainter(settings, fonts, hands).let { f -> { b, c -> f.drawInfoFace(context, b, size); f.drawMinuteArcAndSeconds(c, size, 100f, 100f) } },
        LabeledDialPainter(settings, hands).let { f -> { b, c -> f.drawDial(context, b, size); f.drawHands(c, size, 100f, 100f) } },
        ArcFaceRenderer(settings, fonts, hands).let { f -> { b, c -> f.drawFace(context, b, size); f.drawHands(c, size, 100f, 100f) } },
        MinimalFaceRenderer(settings, fonts, hands).let { f -> { b, c -> f.drawFace(context, b, size); f.drawHands(c, size, 100f, 100f) } },
    )

    private fun Bitmap.count(test: (Int) -> Boolean): Int {
        val pixels = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
        return pixels.count(test)
    }

    /** Draws face n: its dial bitmap, and its hands on a bitmap of their own. */
    private fun draw(n: Int): Pair<Bitmap, Bitmap> {
        val dial = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val handsOnly = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // The dial goes straight into the bitmap it is given; the canvas holds only the hands.
        faces[n](dial, Canvas(handsOnly))
        return dial to handsOnly
    }

    @Test
    fun everyFaceDrawsADialAndItsHands() {
        for (n in faces.indices) {
            val (dial, handsOnly) = draw(n)
            // At least a quarter of 201 x 201 = 40 401 pixels, that is over 10 100, must be
            // non-transparent; hands must exceed 201.
            assertTrue("face $n dial", dial.count { Color.alpha(it) != 0 } > size * size / 4)
            // The digital face has no hands; the others draw the second hand (clock 8 its seconds bubble).
            if (n != 2) assertTrue("face $n hands", handsOnly.count { Color.alpha(it) != 0 } > size)
        }
    }

    @Test
    fun aSettingWrittenThroughTheStoreChangesTheFace() {
        // Blue must lead both red and green by more than 40, so grey marks and faint antialiased
        // edges do not count.
        val blue = { c: Int -> Color.blue(c) > Color.red(c) + 40 && Color.blue(c) > Color.green(c) + 40 }
        // Face 11 is MinimalFaceRenderer, the last in the list.
        val (dialBefore, handsBefore) = draw(11)
        store.setSecondColor(Color.BLUE)
        store.setMinuteHourColor(Color.BLUE)
        // The settings object reads the store's new value with no rebuild.
        assertEquals(Color.BLUE, settings.secondColor)
        val (dial, handsOnly) = draw(11)
        // No blue at all before the change, so any blue after it comes from the new colours.
        assertEquals(0, dialBefore.count(blue) + handsBefore.count(blue))
        assertTrue(dial.count(blue) > size)
        // size / 2 is 100 by integer division, so the hands need over 100 blue pixels and the dial
        // over 201.
        assertTrue(handsOnly.count(blue) > size / 2)
    }

    @Test
    fun aDialImageThatFailsToLoadGivesWayToTheBackgroundColour() {
        // Resource id 0 names no drawable, so loading the dial image fails and the background
        // colour is used.
        store.setDialBackgroundResId(0)
        store.setBackgroundColor(Color.GREEN)
        // Stricter than the blue test: green must lead red and blue by more than 100.
        val green = { c: Int -> Color.green(c) > Color.red(c) + 100 && Color.green(c) > Color.blue(c) + 100 }
        // Face 10 must cover over a quarter (over 10 100 pixels) in green, and face 8 over an
        // eighth, 40 401 / 8 = 5 050.
        assertTrue(draw(10).first.count(green) > size * size / 4)
        assertTrue(draw(8).first.count(green) > size * size / 8)
    }
}
