/*
 * Produces square clock frames on a background coroutine and exposes them as bitmap. Each tick
 * reads the time and settings and redraws the dial into faceBitmap only when the minute differs
 * from lastMinute. It then clears frameBitmap, draws the dial at the computed center, draws the
 * hands when showSeconds is set, and posts an immutable copy. initClock must come before the loop
 * and release ends it, waiting for the running frame before the bitmaps are recycled.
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

class Clock6ViewModel(private val app: Application, private val repository: CommonRepository) :
    AndroidViewModel(app), SharedPreferences.OnSharedPreferenceChangeListener {

    private val size: Int = WidgetUtils.getMinScreenDimension(app)
    private var updateJob: Job? = null

    private var faceBitmap: Bitmap? = null
    private var frameBitmap: Bitmap? = null
    private var frameCanvas: Canvas? = null

    /**
     * Starts at -1, which no minute (0 to 59) equals, so the first tick always draws the dial.
     */
    private var lastMinute: Int = -1

    private val mutableFrame = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableFrame

    /**
     * Only invalidates the cached dial; the drawing itself happens on the loop's next tick.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        lastMinute = -1
    }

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
                        val scaledSize = WidgetUtils.computeScaledOddSize(size, settings)
                        val centerX = WidgetUtils.getClockCenterX(canvas, scaledSize, settings)
                        val centerY = WidgetUtils.getClockCenterY(canvas, scaledSize, settings)

                        val renderer = repository.clock6

                        // Redraws the face only once per minute or after a preference change
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = calendar.get(Calendar.MINUTE)
                            // The dial goes into faceBitmap, which bitmapDrawer then places at
                            // centerX and centerY on every tick.
                            renderer.drawDial(app, faceBitmap, scaledSize)
                        }
                        // Without this clear the dial would be drawn over the previous frame, and
                        // earlier hand positions would remain.
                        frameBitmap?.eraseColor(Color.TRANSPARENT)
                        repository.bitmapDrawer.draw(frameCanvas, faceBitmap, centerX, centerY)
                        if (settings.showSeconds) {
                            renderer.drawHands(frameCanvas, scaledSize, centerX, centerY)
                        }
                        // Posts from the background thread; observers get a copy of the bitmap
                        // each time.
                        mutableFrame.postValue(frameBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }
                // Called outside runCatching, so the loop pauses here even after a frame fails.
                waitForNextTick()
            }
        }
    }

    fun release() {
        updateJob?.cancel()
        // A frame in progress is waited for, so none draws into or posts a recycled bitmap.
        runBlocking { updateJob?.join() }
        // Detaching the canvas first means it no longer points at frameBitmap when that bitmap is
        // recycled.
        frameCanvas?.setBitmap(null)
        faceBitmap?.recycle()
        faceBitmap = null
        frameBitmap?.recycle()
        frameBitmap = null
        frameCanvas = null
    }
}
