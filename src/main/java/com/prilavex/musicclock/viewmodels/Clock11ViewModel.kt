/*
 * Draws a clock on a background coroutine and publishes each frame through the bitmap LiveData.
 * initClock registers for preference changes, allocates a face bitmap and a canvas bitmap, then
 * loops once per tick. On each tick the face is redrawn only when the minute changes, drawn onto
 * the cleared canvas bitmap at the computed center, optionally overlaid with hands, and posted as
 * a copy. release stops and joins the loop before recycling both bitmaps.
 */
package com.prilavex.musicclock.viewmodels

import android.app.Application
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import app.callbacks.WidgetUtils.getMinScreenDimension
import repository.CommonRepository
import timing.waitForNextTick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Calendar

class Clock11ViewModel(
    private val application: Application,
    private val commonRepository: CommonRepository
) : AndroidViewModel(application), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fixed at construction; both bitmaps are squares of this side.
     */
    private val clockSize = getMinScreenDimension(application)

    private var faceBitmap: Bitmap? = null
    private var canvasBitmap: Bitmap? = null
    private var canvas: Canvas? = null
    /**
     * -1 matches no Calendar.MINUTE value (0 to 59), so the first frame rebuilds the face.
     */
    private var lastMinute = -1
    private var renderJob: Job? = null

    private val mutableBitmap = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableBitmap

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Any key forces a rebuild: at 10:14 with lastMinute 14, the next frame sees 14 != -1 and
        // redraws the face instead of waiting for 10:15.
        lastMinute = -1
    }

    fun initClock() {
        application.getSharedPreferences(application.packageName, MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(this)

        faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        canvasBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        canvas = Canvas(canvasBitmap!!)

        // This runs off the main thread, so frames are published with postValue.
        renderJob = viewModelScope.launch(Dispatchers.Default) {
            while (isActive) {

                // A failed frame must not stop the render loop
                runCatching {
                    val now = Calendar.getInstance()
                    // A canvas cleared by release skips the frame; the loop ends once the job sees
                    // cancellation.
                    canvas?.let { clockCanvas ->

                        val settings = commonRepository.settings
                        // Settings are read each frame, so size and center follow changes without
                        // restarting the loop.
                        val scaledSize = computeScaledOddSize(clockSize, settings)

                        val centerX = getClockCenterX(clockCanvas, scaledSize, settings)
                        val centerY = getClockCenterY(clockCanvas, scaledSize, settings)

                        // Rebuild face only once per minute
                        if (now.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = now.get(Calendar.MINUTE)
                            commonRepository.clock11.drawFace(application, faceBitmap, scaledSize)
                        }

                        // Draw clock
                        canvasBitmap?.eraseColor(Color.TRANSPARENT)
                        commonRepository.bitmapDrawer.draw(
                            canvas,
                            faceBitmap,
                            centerX,
                            centerY
                        )
                        // Hands go over the face only when showSeconds is set; otherwise each
                        // frame shows the face alone.
                        if (settings.showSeconds) commonRepository.clock11.drawHands(canvas, scaledSize, centerX, centerY)

                        // Push frame to UI
                        mutableBitmap.postValue(canvasBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }

                waitForNextTick()
            }
        }
    }

    fun release() {
        // Cancelling alone does not wait; the loop stops only at its next isActive check.
        renderJob?.cancel()
        // A frame in progress is waited for, so none draws into or posts a recycled bitmap.
        runBlocking { renderJob?.join() }
        // The canvas is detached before the bitmap it draws into is recycled.
        canvas?.setBitmap(null)
        faceBitmap?.recycle()
        faceBitmap = null
        canvasBitmap?.recycle()
        canvasBitmap = null
        canvas = null
    }
}
