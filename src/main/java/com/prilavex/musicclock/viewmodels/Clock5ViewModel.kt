/*
 * Draws a square clock on Dispatchers.Default and posts each frame to bitmap. The face is cached
 * in its own bitmap and redrawn only when lastMinute marks it stale. Each tick clears the frame,
 * draws that face at the computed center, adds the hands if enabled, and posts a copy. initClock
 * starts this loop, and release cancels and joins it before freeing the bitmaps.
 */
package com.prilavex.musicclock.viewmodels

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.callbacks.WidgetUtils
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import repository.CommonRepository
import timing.waitForNextTick

class Clock5ViewModel(private val app: Application, private val repository: CommonRepository) :
    AndroidViewModel(app), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fixed at construction, so both bitmaps keep this side length; only scaledSize, read per tick
     * from settings, can change.
     */
    private val size: Int = WidgetUtils.getMinScreenDimension(app)
    private var updateJob: Job? = null

    private var faceBitmap: Bitmap? = null
    private var frameBitmap: Bitmap? = null
    private var frameCanvas: Canvas? = null

    private var lastMinute: Int = -1

    private val mutableFrame = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableFrame

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // -1 matches no Calendar.MINUTE value (0 to 59), so the face is redrawn on the next tick
        // whatever the time.
        lastMinute = -1
    }

    /**
     * Bitmaps and the canvas are created before the loop starts, so its first tick finds a
     * non-null canvas.
     */
    fun initClock() {
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(this)

        faceBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        frameBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        frameCanvas = Canvas(frameBitmap!!)

        updateJob = viewModelScope.launch(Dispatchers.Default) {
            while (isActive) {
                runCatching {
                    val calendar = Calendar.getInstance()
                    frameCanvas?.let { canvas ->
                        val settings = repository.settings
                        // Settings are read each tick, so changed settings affect the size and
                        // center on the next frame without restarting the loop.
                        val scaledSize = WidgetUtils.computeScaledOddSize(size, settings)
                        val centerX = WidgetUtils.getClockCenterX(canvas, scaledSize, settings)
                        val centerY = WidgetUtils.getClockCenterY(canvas, scaledSize, settings)

                        val renderer = repository.clock5

                        // Redraws the face only once per minute or after a preference change
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = calendar.get(Calendar.MINUTE)
                            renderer.drawFace(app, faceBitmap, scaledSize)
                        }
                        frameBitmap?.eraseColor(Color.TRANSPARENT)
                        repository.bitmapDrawer.draw(frameCanvas, faceBitmap, centerX, centerY)
                        // With showSeconds false the hands are skipped, and the posted frame shows
                        // the cached face alone.
                        if (settings.showSeconds) {
                            renderer.drawHands(frameCanvas, scaledSize, centerX, centerY)
                        }
                        // Safe to call from a background thread; LiveData keeps only the latest
                        // posted value.
                        // Posts a copy, so the view never shows the bitmap being redrawn.
                        mutableFrame.postValue(frameBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }
                // Runs even when a frame throws, since runCatching swallows the exception; this
                // keeps a failing frame from repeating without a pause.
                waitForNextTick()
            }
        }
    }

    fun release() {
        updateJob?.cancel()
        // A frame in progress is waited for, so none draws into or posts a recycled bitmap.
        runBlocking { updateJob?.join() }
        frameCanvas?.setBitmap(null)
        // Recycling happens only after the join above, when no frame can still be using these
        // bitmaps.
        faceBitmap?.recycle()
        faceBitmap = null
        frameBitmap?.recycle()
        frameBitmap = null
        frameCanvas = null
    }
}
