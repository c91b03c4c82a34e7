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

/**
 * Digital clock: the frame is composed only when the minute changes, and is then re-posted every
 * tick.
 */
class Clock2DigitalViewModel(
    private val application: Application,
    private val commonRepository: CommonRepository
) : AndroidViewModel(application), SharedPreferences.OnSharedPreferenceChangeListener {

    private val clockSize = getMinScreenDimension(application)

    private var faceBitmap: Bitmap? = null
    private var canvasBitmap: Bitmap? = null
    private var canvas: Canvas? = null
    /**
     * -1 ensures the first frame after start or a settings change draws the digits.
     */
    private var lastMinute = -1
    private var renderJob: Job? = null

    private val mutableBitmap = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableBitmap

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Clearing lastMinute makes the next tick redraw the digits with the changed settings.
        lastMinute = -1
    }

    fun initClock() {
        application.getSharedPreferences(application.packageName, MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(this)

        // Both bitmaps are square at the smaller screen side.
        faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        canvasBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        canvas = Canvas(canvasBitmap!!)

        renderJob = viewModelScope.launch(Dispatchers.Default) {
            while (isActive) {

                // A failed frame must not stop the render loop
                runCatching {
                    val now = Calendar.getInstance()
                    // Skips rendering once release has set canvas to null.
                    canvas?.let { clockCanvas ->

                        val settings = commonRepository.settings
                        val scaledSize = computeScaledOddSize(clockSize, settings)

                        val centerX = getClockCenterX(clockCanvas, scaledSize, settings)
                        val centerY = getClockCenterY(clockCanvas, scaledSize, settings)

                        // Rebuild face only once per minute
                        if (now.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = now.get(Calendar.MINUTE)
                            // The display changes only per minute, so erasing and overlaying stay
                            // inside this branch; between minutes the same picture is posted again.
                            commonRepository.clock2.drawFace(application, faceBitmap, scaledSize)

                            // Draw clock
                            canvasBitmap?.eraseColor(Color.TRANSPARENT)
                            commonRepository.bitmapDrawer.draw(
                                canvas,
                                faceBitmap,
                                centerX,
                                centerY
                            )
                        }

                        // Push frame to UI: a copy, so the view never shows the bitmap being redrawn
                        mutableBitmap.postValue(canvasBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }

                // Runs even after a failed frame, so one error never spins the loop without a
                // pause.
                waitForNextTick()
            }
        }
    }

    /**
     * initClock must be called again after this, because the recycled bitmaps are gone.
     */
    fun release() {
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
