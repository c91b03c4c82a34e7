/*
 * Renders a clock into a square bitmap on Dispatchers.Default and hands each finished frame to
 * observers of bitmap. The loop shares faceBitmap, canvasBitmap, canvas and lastMinute with the
 * other methods. onSharedPreferenceChanged clears lastMinute to force a face rebuild. release
 * cancels and joins the loop, then recycles the bitmaps and nulls canvas, so any later frame does
 * nothing. On each tick the face is rebuilt at most once per minute, then drawn onto the erased
 * canvas bitmap, with hands added when seconds are shown.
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

class Clock1ViewModel(
    private val application: Application,
    private val commonRepository: CommonRepository
) : AndroidViewModel(application), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Read once, so the bitmaps keep this size for the life of this instance.
     */
    private val clockSize = getMinScreenDimension(application)

    private var faceBitmap: Bitmap? = null
    private var canvasBitmap: Bitmap? = null
    private var canvas: Canvas? = null
    /**
     * Minute whose face is cached in faceBitmap; -1 is never a real minute.
     */
    private var lastMinute = -1
    private var renderJob: Job? = null

    private val mutableBitmap = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableBitmap

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // The key is ignored, so every preference write rebuilds the face on the next frame.
        lastMinute = -1
    }

    /**
     * Each call allocates new bitmaps and launches another render job; release should run
     * between calls.
     */
    fun initClock() {
        // Registration lets onSharedPreferenceChanged invalidate the cached face.
        application.getSharedPreferences(application.packageName, MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(this)

        faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        canvasBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        canvas = Canvas(canvasBitmap!!)

        renderJob = viewModelScope.launch(Dispatchers.Default) {
            while (isActive) {

                // A failed frame must not stop the render loop
                runCatching {
                    // Time is sampled once per frame, so the minute check and the stored minute
                    // read the same value.
                    val now = Calendar.getInstance()
                    // A null canvas means release has run; the frame is skipped rather than
                    // failing.
                    canvas?.let { clockCanvas ->

                        val settings = commonRepository.settings
                        val scaledSize = computeScaledOddSize(clockSize, settings)

                        val centerX = getClockCenterX(clockCanvas, scaledSize, settings)
                        val centerY = getClockCenterY(clockCanvas, scaledSize, settings)

                        // Rebuild face only once per minute
                        if (now.get(Calendar.MINUTE) != lastMinute) {
                            // For example, ticks at 9:05:58 and 9:05:59 reuse the 9:05 face;
                            // 9:06:00 sees 6 != 5 and redraws it once.
                            lastMinute = now.get(Calendar.MINUTE)
                            commonRepository.clock1.drawFace(application, faceBitmap, scaledSize)
                        }

                        // Draw clock
                        canvasBitmap?.eraseColor(Color.TRANSPARENT)
                        // The erase above clears the previous frame before the face is drawn at
                        // centerX, centerY.
                        commonRepository.bitmapDrawer.draw(
                            canvas,
                            faceBitmap,
                            centerX,
                            centerY
                        )
                        if (settings.showSeconds) {
                            commonRepository.clock1.drawHands(canvas, scaledSize, centerX, centerY)
                        }
                        // Push frame to UI
                        mutableBitmap.postValue(canvasBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }
                // This sits outside runCatching, so it is reached even after a failed frame.
                waitForNextTick()
            }
        }
    }

    fun release() {
        renderJob?.cancel()
        // A frame in progress is waited for, so none draws into or posts a recycled bitmap.
        runBlocking { renderJob?.join() }
        // Detaching first leaves no canvas pointing at a recycled bitmap.
        canvas?.setBitmap(null)
        faceBitmap?.recycle()
        faceBitmap = null
        canvasBitmap?.recycle()
        canvasBitmap = null
        canvas = null
    }
}
