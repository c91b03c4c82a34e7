/*
 * Produces clock frames for the bitmap LiveData from a coroutine that initClock starts and release
 * stops. Each tick reads the current settings and rebuilds the face when the minute differs from
 * lastMinute. It then clears the canvas bitmap, draws the face at the computed center, adds hands
 * if showSeconds is set, and posts an immutable copy. Preference changes only reset lastMinute;
 * release joins the loop before freeing the bitmaps.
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

class Clock3ViewModel(
    private val application: Application,
    private val commonRepository: CommonRepository
) : AndroidViewModel(application), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Side of both square bitmaps; the drawn clock uses the scaled size computed from it.
     */
    private val clockSize = getMinScreenDimension(application)

    private var faceBitmap: Bitmap? = null
    private var canvasBitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private var lastMinute = -1
    /**
     * Held so release can cancel and join this loop.
     */
    private var renderJob: Job? = null

    private val mutableBitmap = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableBitmap

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // -1 never equals a minute from Calendar (0 to 59), so the next frame redraws the face.
        lastMinute = -1
    }

    fun initClock() {
        application.getSharedPreferences(application.packageName, MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(this)

        faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        canvasBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        // All frame drawing goes through this canvas into canvasBitmap.
        canvas = Canvas(canvasBitmap!!)

        renderJob = viewModelScope.launch(Dispatchers.Default) {
            while (isActive) {
                // A failed frame must not stop the render loop
                runCatching {
                    val now = Calendar.getInstance()
                    // release sets canvas to null after joining, so a null here skips the frame
                    // instead of drawing into a recycled bitmap.
                    canvas?.let {
                        val settings = commonRepository.settings
                        // Recomputed each frame, so setting changes take effect on the next tick.
                        val scaledSize = computeScaledOddSize(clockSize, settings)
                        val centerX = getClockCenterX(it, scaledSize, settings)
                        val centerY = getClockCenterY(it, scaledSize, settings)
                        // For example, at 7:30 with lastMinute 29, the face is redrawn and
                        // lastMinute becomes 30; later ticks within 7:30 reuse it.
                        if (now.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = now.get(Calendar.MINUTE)
                            commonRepository.clock3.drawFace(application, faceBitmap, scaledSize)
                        }
                        // Clears the previous frame, including its hands, before the face is drawn
                        // again.
                        canvasBitmap?.eraseColor(Color.TRANSPARENT)
                        commonRepository.bitmapDrawer.draw(
                            canvas,
                            faceBitmap,
                            centerX,
                            centerY
                        )
                        if (settings.showSeconds) commonRepository.clock3.drawHands(canvas, scaledSize, centerX, centerY)
                        // Posts a copy, so the view never shows the bitmap being redrawn.
                        mutableBitmap.postValue(canvasBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }
                waitForNextTick()
            }
        }
    }

    fun release() {
        // The runBlocking below makes release block its calling thread until the loop has exited.
        renderJob?.cancel()
        // A frame in progress is waited for, so none draws into or posts a recycled bitmap.
        runBlocking { renderJob?.join() }
        canvas?.setBitmap(null)
        faceBitmap?.recycle()
        faceBitmap = null
        canvasBitmap?.recycle()
        canvasBitmap = null
        canvas = null
    }
}
