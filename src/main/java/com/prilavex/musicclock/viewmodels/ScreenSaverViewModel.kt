/*
 * Draws the clock style chosen in settings once a second on a background dispatcher and publishes
 * a copy of each finished frame. The loop starts in the property initializer, so it runs as soon
 * as the view model is built. The loop, drawFrame and screenSaverCleanup all share the public
 * fields lastMinute, faceBitmap, offscreenBitmap and canvas. drawFrame lives in the companion and
 * reaches the state only through the model passed in. screenSaverCleanup stops the loop before it
 * frees the bitmaps.
 */
package com.prilavex.musicclock.viewmodels

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import repository.CommonRepository
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getMinScreenDimension

class ScreenSaverViewModel(private val application: Application, val commonRepository: CommonRepository) :
    AndroidViewModel(application) {
    /**
     * Side length of both square bitmaps.
     */
    val clockSize = getMinScreenDimension(application)
    /**
     * -1 matches no real minute (0–59), so the first frame always draws the face.
     */
    var lastMinute: Int = -1
    val mutableBitmap = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableBitmap
    /**
     * faceBitmap caches the face drawn once per minute, and offscreenBitmap holds the composited
     * frame that is copied and posted.
     */
    var faceBitmap: Bitmap? = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
    var offscreenBitmap: Bitmap? = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
    /**
     * The canvas draws into offscreenBitmap, so erasing that bitmap clears what the canvas drew on
     * the last tick.
     */
    var canvas: Canvas? = Canvas(offscreenBitmap!!)
    /**
     * The loop ends with screenSaverCleanup, or when viewModelScope is cancelled as the view model
     * is cleared.
     */
    var clockJob: Job? =
        viewModelScope.launch(Dispatchers.Default) {
            // Property initializers run in declaration order, so the bitmaps and canvas above
            // already exist when this loop first reads them.
            while (isActive) {
                // A frame that throws is skipped without posting, and the loop still goes on to
                // the delay and the next tick.
                runCatching {
                    // Read once into a local; after cleanup nulls canvas, this check skips
                    // drawing.
                    val clockCanvas = canvas
                    if (clockCanvas != null) {
                        val settings = commonRepository.settings
                        // The size and center are recomputed from the current settings each tick,
                        // so a changed setting shows on the next frame.
                        val faceSize = computeScaledOddSize(clockSize, settings)
                        drawFrame(
                            this@ScreenSaverViewModel,
                            Calendar.getInstance(),
                            faceSize,
                            getClockCenterX(clockCanvas, faceSize, settings),
                            getClockCenterY(clockCanvas, faceSize, settings),
                            settings.screenSaverPage
                        )
                        // Posts a copy, so the view never shows the bitmap being redrawn.
                        mutableBitmap.postValue(offscreenBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }
                // The pause comes after drawing, so one period is one second plus the frame time.
                // On cancellation, delay throws and the loop ends.
                delay(1000L)
            }
        }

    /** Stops the loop and frees the bitmaps; called when the screen saver closes. */
    fun screenSaverCleanup() {
        // Cancellation alone does not stop a frame already running, so the join below is needed.
        clockJob?.cancel()
        // A frame in progress is waited for, so none draws into or posts a recycled bitmap.
        runBlocking { clockJob?.join() }
        // The canvas is detached first, so it no longer points at a bitmap about to be recycled.
        canvas?.setBitmap(null)
        faceBitmap?.recycle()
        faceBitmap = null
        offscreenBitmap?.recycle()
        offscreenBitmap = null
        canvas = null
    }

    companion object {
        /**
         * Works in two phases. First it redraws the face into faceBitmap when the minute differs
         * from lastMinute. Then it clears offscreenBitmap and composites the face plus an optional
         * seconds overlay. For example, with lastMinute 15, the tick at 10:15:30 skips the face,
         * and the tick at 10:16:00 sees 16, stores it and redraws.
         */
        fun drawFrame(
            model: ScreenSaverViewModel,
            calendar: Calendar,
            faceSize: Int,
            centerX: Float,
            centerY: Float,
            style: Int,
        ) {
            // The face of the selected clock style is only redrawn once per minute
            if (calendar.get(Calendar.MINUTE) != model.lastMinute) {
                model.lastMinute = calendar.get(Calendar.MINUTE)
                // Styles 6, 7 and 9 draw with drawDial, 8 with drawInfoFace and the rest with
                // drawFace. Any other value draws no face, but lastMinute is still updated.
                when(style) {
                    0 -> model.commonRepository.clock0.drawFace(model.application, model.faceBitmap, faceSize)
                    1 -> model.commonRepository.clock1.drawFace(model.application, model.faceBitmap, faceSize)
                    2 -> model.commonRepository.clock2.drawFace(model.application, model.faceBitmap, faceSize)
                    3 -> model.commonRepository.clock3.drawFace(model.application, model.faceBitmap, faceSize)
                    4 -> model.commonRepository.clock4.drawFace(model.application, model.faceBitmap, faceSize)
                    5 -> model.commonRepository.clock5.drawFace(model.application, model.faceBitmap, faceSize)
                    6 -> model.commonRepository.clock6.drawDial(model.application, model.faceBitmap, faceSize)
                    7 -> model.commonRepository.clock7.drawDial(model.application, model.faceBitmap, faceSize)
                    8 -> model.commonRepository.clock8.drawInfoFace(model.application, model.faceBitmap, faceSize)
                    9 -> model.commonRepository.clock9.drawDial(model.application, model.faceBitmap, faceSize)
                    10 -> model.commonRepository.clock10.drawFace(model.application, model.faceBitmap, faceSize)
                    11 -> model.commonRepository.clock11.drawFace(model.application, model.faceBitmap, faceSize)
                }
            }
            // Without this clear, the previous frame's seconds overlay would stay under the new
            // one, because the face is drawn onto the existing pixels.
            model.offscreenBitmap?.eraseColor(Color.TRANSPARENT)
            // A style outside 0–11 matches no branch here, so the posted frame stays fully
            // transparent.
            when(style) {
                0 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock0.drawHands(model.canvas, faceSize, centerX, centerY)
                }
                1 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock1.drawHands(model.canvas, faceSize, centerX, centerY)
                }
                // Style 2 never gets a seconds overlay, whatever showSeconds says.
                2 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                }
                3 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock3.drawHands(model.canvas, faceSize, centerX, centerY)
                }
                4 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock4.drawHands(model.canvas, faceSize, centerX, centerY)
                }
                5 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock5.drawHands(model.canvas, faceSize, centerX, centerY)
                }
                6 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock6.drawHands(model.canvas, faceSize, centerX, centerY)
                }
                7 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock7.drawHands(model.canvas, faceSize, centerX, centerY)
                }
                8 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    // Style 8 uses drawMinuteArcAndSeconds where the others use drawHands.
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock8.drawMinuteArcAndSeconds(model.canvas, faceSize, centerX, centerY)
                }
                9 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock9.drawHands(model.canvas, faceSize, centerX, centerY)
                }
                10 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock10.drawHands(model.canvas, faceSize, centerX, centerY)
                }
                11 -> {
                    model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, centerX, centerY)
                    if (model.commonRepository.settings.showSeconds) model.commonRepository.clock11.drawHands(model.canvas, faceSize, centerX, centerY)
                }
            }
        }
    }
}
