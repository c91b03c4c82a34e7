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

/**
 * Renders the Roman clock in the same way as the minimal clock. The dial is cached per minute, and
 * the hands are drawn on top every second.
 */
class Clock9RomanViewModel(private val application: Application, private val commonRepository: CommonRepository) :
    AndroidViewModel(application), SharedPreferences.OnSharedPreferenceChangeListener {

    private var faceBitmap: Bitmap? = null
    private var offscreenBitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private val clockSize = getMinScreenDimension(application)
    /**
     * -1 is outside 0..59, so the first tick always draws the dial.
     */
    private var lastMinute: Int = -1
    private var clockJob: Job? = null

    private val mutableBitmap = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableBitmap

    /**
     * Any preference change clears the cached minute, so the next tick, about one second later,
     * redraws the dial.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Forces the dial to be redrawn on the next frame
        lastMinute = -1
    }

    /**
     * Each call registers the listener, allocates new bitmaps and launches another loop. Pair it
     * with release.
     */
    fun initClock() {
        application.getSharedPreferences(
            application.packageName,
            Context.MODE_PRIVATE
        ).registerOnSharedPreferenceChangeListener(this)
        faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        offscreenBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        canvas = Canvas(offscreenBitmap!!)
        clockJob = viewModelScope.launch(Dispatchers.Default) {
            while (isActive) {
                // Exceptions thrown while drawing a tick are swallowed, so one failure does not
                // stop the clock.
                runCatching {
                    val calendar = Calendar.getInstance()
                    // A local copy is read once because release may null the field from another
                    // thread.
                    val clockCanvas = canvas
                    if (clockCanvas != null) {
                        val settings = commonRepository.settings
                        val faceSize = computeScaledOddSize(clockSize, settings)
                        val centerX = getClockCenterX(clockCanvas, faceSize, settings)
                        val centerY = getClockCenterY(clockCanvas, faceSize, settings)
                        val dial = commonRepository.clock9
                        // The dial itself is only redrawn once per minute
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = calendar.get(Calendar.MINUTE)
                            dial.drawDial(application, faceBitmap, faceSize)
                        }
                        // The output is cleared before compositing, so the hands from the last
                        // second are erased.
                        offscreenBitmap?.eraseColor(Color.TRANSPARENT)
                        commonRepository.bitmapDrawer.draw(canvas, faceBitmap, centerX, centerY)
                        // With showSeconds off, only the cached dial is shown, so the picture
                        // changes only when the minute rolls over.
                        if (settings.showSeconds) dial.drawHands(canvas, faceSize, centerX, centerY)
                        // Posts a copy, so the view never shows the bitmap being redrawn.
                        mutableBitmap.postValue(offscreenBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }
                delay(1000L)
            }
        }
    }

    /**
     * Cancels the loop and waits for it, then detaches the canvas, recycles and nulls both bitmaps.
     */
    fun release() {
        clockJob?.cancel()
        // A frame in progress is waited for, so none draws into or posts a recycled bitmap.
        runBlocking { clockJob?.join() }
        canvas?.setBitmap(null)
        faceBitmap?.recycle()
        faceBitmap = null
        offscreenBitmap?.recycle()
        offscreenBitmap = null
        canvas = null
    }
}
