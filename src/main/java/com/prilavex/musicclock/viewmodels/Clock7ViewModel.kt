/*
 * Animates a square clock off the main thread and exposes the result as bitmap. The dial is kept
 * in faceBitmap and redrawn once per minute or after any preference change. Every tick rebuilds
 * frameBitmap from that dial plus optional hands and posts a copy of it. The loop needs the
 * bitmaps that initClock creates before launching it, and release cancels and joins the loop
 * before recycling them.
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

class Clock7ViewModel(private val app: Application, private val repository: CommonRepository) :
    AndroidViewModel(app), SharedPreferences.OnSharedPreferenceChangeListener {

    private val size: Int = WidgetUtils.getMinScreenDimension(app)
    private var updateJob: Job? = null

    private var faceBitmap: Bitmap? = null
    private var frameBitmap: Bitmap? = null
    private var frameCanvas: Canvas? = null

    /**
     * Shared by the loop and the preference listener; -1 is outside 0 to 59, so it always forces a
     * dial redraw.
     */
    private var lastMinute: Int = -1

    private val mutableFrame = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableFrame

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
                // A throw in any step is caught, so one bad frame does not end the coroutine.
                runCatching {
                    val calendar = Calendar.getInstance()
                    frameCanvas?.let { canvas ->
                        val settings = repository.settings
                        // Recomputed every tick from the current settings, so a settings change
                        // alters the clock's size and center on the next frame.
                        val scaledSize = WidgetUtils.computeScaledOddSize(size, settings)
                        val centerX = WidgetUtils.getClockCenterX(canvas, scaledSize, settings)
                        val centerY = WidgetUtils.getClockCenterY(canvas, scaledSize, settings)

                        val renderer = repository.clock7

                        // Redraws the face only once per minute or after a preference change
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            // Worked case: when minute 59 turns to 0 the values differ, so the
                            // dial is redrawn and then reused until the minute changes again.
                            lastMinute = calendar.get(Calendar.MINUTE)
                            renderer.drawDial(app, faceBitmap, scaledSize)
                        }
                        // Clearing to transparent first keeps hands from earlier ticks out of the
                        // new frame.
                        frameBitmap?.eraseColor(Color.TRANSPARENT)
                        repository.bitmapDrawer.draw(frameCanvas, faceBitmap, centerX, centerY)
                        if (settings.showSeconds) {
                            renderer.drawHands(frameCanvas, scaledSize, centerX, centerY)
                        }
                        // Background-safe publish of a copy of the shared frame bitmap.
                        mutableFrame.postValue(frameBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }
                // Waiting stays outside runCatching, so even a failed frame is followed by a
                // pause.
                waitForNextTick()
            }
        }
    }

    fun release() {
        updateJob?.cancel()
        // A frame in progress is waited for, so none draws into or posts a recycled bitmap.
        runBlocking { updateJob?.join() }
        frameCanvas?.setBitmap(null)
        faceBitmap?.recycle()
        faceBitmap = null
        // Recycled only after the join, so no frame can still be drawing into or copying this
        // bitmap.
        frameBitmap?.recycle()
        frameBitmap = null
        frameCanvas = null
    }
}
