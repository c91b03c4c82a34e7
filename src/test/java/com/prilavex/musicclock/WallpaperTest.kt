/*
 * Robolectric tests, in native graphics mode, cover the twelve clock wallpaper services listed in
 * services. Each engine is shown on a ScreenSurface through showOn, which repeats what the system
 * does when a wallpaper becomes visible. The engine's draw loop then runs off the test thread, so
 * the tests poll the surface's frame and posts with deadlines and hide each engine before
 * asserting. The checks cover a face in every engine's frame, recovery after a frame that throws,
 * a destroy in the middle of a frame, and Clock0Service's double tap speaking the time only with
 * speak time on.
 */
package com.prilavex.musicclock

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.Surface
import app.di.AppComponent
import com.android.internal.view.BaseSurfaceHolder
import com.prilavex.musicclock.service.Clock0Service
import com.prilavex.musicclock.service.Clock10Service
import com.prilavex.musicclock.service.Clock11Service
import com.prilavex.musicclock.service.Clock1Service
import com.prilavex.musicclock.service.Clock2DigitalService
import com.prilavex.musicclock.service.Clock3Service
import com.prilavex.musicclock.service.Clock4Service
import com.prilavex.musicclock.service.Clock5Service
import com.prilavex.musicclock.service.Clock6Service
import com.prilavex.musicclock.service.Clock7Service
import com.prilavex.musicclock.service.Clock8MinimalService
import com.prilavex.musicclock.service.Clock9RomanService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperTest {

    /**
     * The wallpaper window's surface: a canvas on its own buffer, and a copy of the last frame posted.
     * Like a real surface it cannot be locked again before the locked canvas is posted.
     */
    private class ScreenSurface(private val newCanvas: (Bitmap) -> Canvas = ::Canvas) : Surface() {
        /**
         * All canvases draw into this one 300 × 500 buffer; a frame becomes visible to the test
         * only when it is posted.
         */
        private val buffer = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888)
        /**
         * Volatile because the engine's draw thread writes these fields and the test thread polls
         * them.
         */
        @Volatile var frame: Bitmap? = null
        @Volatile var posts = 0
        @Volatile private var locked = false
        override fun isValid() = true
        override fun lockCanvas(inOutDirty: Rect?): Canvas {
            // A second lock without a post throws IllegalArgumentException, so an engine that
            // skips unlockCanvasAndPost after a failed frame cannot draw again.
            require(!locked) { "Surface was already locked" }
            locked = true
            return newCanvas(buffer)
        }
        override fun unlockCanvasAndPost(canvas: Canvas) {
            // A copy, so the next frame drawn into buffer does not change what the test reads.
            frame = buffer.copy(Bitmap.Config.ARGB_8888, false)
            posts++
            locked = false
        }
    }

    private val services = listOf(
        Clock0Service::class.java, Clock1Service::class.java, Clock2DigitalService::class.java,
        Clock3Service::class.java, Clock4Service::class.java, Clock5Service::class.java,
        Clock6Service::class.java, Clock7Service::class.java, Clock8MinimalService::class.java,
        Clock9RomanService::class.java, Clock10Service::class.java, Clock11Service::class.java
    )

    private val background get() = ((RuntimeEnvironment.getApplication() as AppMusicClock).generatedComponent() as AppComponent.AppComponentImpl)
        .commonRepositoryProvider.get().settings.backgroundColor

    /** The frame is cleared to the background colour and the face is drawn over it. */
    private fun Bitmap?.showsFace(background: Int): Boolean {
        val pixels = this?.let { IntArray(it.width * it.height).also { p -> it.getPixels(p, 0, it.width, 0, 0, it.width, it.height) } }
        // A null frame fails. Otherwise the frame needs at least one pixel of the background
        // colour and over 1000 others; a 300 × 500 frame has 150,000 pixels.
        return pixels != null && pixels.contains(background) && pixels.count { it != background } > 1000
    }

    /** What the system does for a shown wallpaper: the engine's holder gets the window's surface, drawing is allowed, the engine is told. */
    private fun WallpaperService.Engine.showOn(screen: Surface) {
        (surfaceHolder as BaseSurfaceHolder).mSurface = screen
        // Set through reflection because it is a private Engine field.
        ReflectionHelpers.setField(this, "mDrawingAllowed", true)
        onCreate(surfaceHolder)
        onSurfaceCreated(surfaceHolder)
        // The order follows a device: the engine is created, then its surface, and only then is it
        // told it is visible, after which it starts posting frames.
        onVisibilityChanged(true)
    }

    @Test
    fun everyWallpaperEngineDrawsItsFaceWhileVisible() {
        val shown = services.map { serviceClass ->
            val engine = Robolectric.buildService(serviceClass).create().get().onCreateEngine()
            engine to ScreenSurface().also { engine.showOn(it) }
        }
        // The draw loops run on Dispatchers.Default: wait (at most 5 s) until each has posted a frame.
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms until every surface has a frame or 5 s pass; a missing frame then
        // fails in showsFace.
        while (shown.any { it.second.frame == null } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        shown.forEach { (engine, _) -> engine.onVisibilityChanged(false) }

        val background = background
        shown.forEachIndexed { i, (_, screen) ->
            assertTrue("${services[i].simpleName} posts a frame with its face", screen.frame.showsFace(background))
        }
    }

    @Test
    fun aFrameThatThrowsStillPostsItsCanvasSoTheNextFrameDraws() {
        val shown = services.map { serviceClass ->
            val engine = Robolectric.buildService(serviceClass).create().get().onCreateEngine()
            var first = true
            // The first frame fails while drawing; the next ones draw as usual.
            val screen = ScreenSurface { buffer ->
                object : Canvas(buffer) {
                    override fun drawColor(color: Int) {
                        // Only the first drawColor throws; first is shared by every canvas the
                        // lambda creates for this surface.
                        if (first) { first = false; throw IllegalStateException("drawing failed") }
                        super.drawColor(color)
                    }
                }
            }
            engine to screen.also { engine.showOn(it) }
        }
        val background = background
        val deadline = System.currentTimeMillis() + 5000
        // Two posts are awaited: the failing frame must still post, which frees the surface lock,
        // and a later frame must draw the face.
        while (shown.any { it.second.posts < 2 } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        shown.forEach { (engine, _) -> engine.onVisibilityChanged(false) }

        shown.forEachIndexed { i, (_, screen) ->
            assertTrue("${services[i].simpleName} draws again after a failed frame", screen.frame.showsFace(background))
        }
    }

    @Test
    fun anEngineDestroyedMidFrameFreesItsBitmapOnlyAfterTheFrame() {
        val failures = services.map { serviceClass ->
            val inFrame = CountDownLatch(1)
            var failure: Throwable? = null
            // The first copy of the face onto the screen waits, so the engine is destroyed in the middle of that frame.
            val screen = ScreenSurface { buffer ->
                object : Canvas(buffer) {
                    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
                        // The first drawBitmap counts the latch down and sleeps 300 ms, leaving
                        // the test thread time to hide and destroy the engine while that frame is
                        // still drawing.
                        if (inFrame.count > 0) { inFrame.countDown(); Thread.sleep(300) }
                        // Drawing a recycled bitmap throws a RuntimeException; it is recorded for
                        // the assertion and rethrown so the engine sees the failure as it would.
                        try { super.drawBitmap(bitmap, left, top, paint) } catch (e: RuntimeException) { failure = e; throw e }
                    }
                }
            }
            val engine = Robolectric.buildService(serviceClass).create().get().onCreateEngine()
            engine.showOn(screen)
            // Waits up to 5 s for the frame to reach the stalled drawBitmap before destroying.
            assertTrue(inFrame.await(5, TimeUnit.SECONDS))
            engine.onVisibilityChanged(false)
            engine.onDestroy()
            val deadline = System.currentTimeMillis() + 2000
            // Gives the interrupted frame up to 2 s to finish and post before its failure, if any,
            // is read.
            while (screen.posts == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
            failure
        }
        failures.forEachIndexed { i, failure -> assertNull("${services[i].simpleName} draws no recycled bitmap", failure) }
    }

    @Test
    fun doubleTapSpeaksTheTimeOnlyWhenSpeakTimeIsOn() {
        val service = Robolectric.setupService(Clock0Service::class.java)
        val engine = service.onCreateEngine()
        // clearLastSpokenText drops anything said while the service was set up, so the first check
        // sees only the double tap.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).apply { clearLastSpokenText() }
        fun doubleTap() {
            val t = SystemClock.uptimeMillis()
            listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 150L to MotionEvent.ACTION_DOWN, 200L to MotionEvent.ACTION_UP)
                .forEach { (at, action) -> engine.onTouchEvent(MotionEvent.obtain(t, t + at, action, 100f, 100f, 0)) }
        }

        service.commonRepository.preferences.updateSpeakTime(false)
        doubleTap()
        assertNull(tts.lastSpokenText)

        service.commonRepository.preferences.updateSpeakTime(true)
        doubleTap()
        // With speak time on, the double tap speaks exactly the speakManager's current time text.
        assertEquals(service.commonRepository.speakManager.getCurrentTime(), tts.lastSpokenText)
    }
}
