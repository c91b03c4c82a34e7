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
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import repository.CommonRepository
import timing.waitForNextTick
import app.callbacks.WidgetUtils

class Clock0ViewModel(
    private val application: Application, private val repository: CommonRepository
) : AndroidViewModel(application), SharedPreferences.OnSharedPreferenceChangeListener {

    private var clockBitmap: Bitmap? = null

    private var displayBitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private val sizePx: Int = WidgetUtils.getMinScreenDimension(application)

    private var renderJob: Job? = null

    /**
     * -1 is never a real minute, so the first tick always draws the face.
     */
    private var lastMinute = -1

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Forces the clock face to be redrawn on the next tick
        lastMinute = -1
    }

    private val _bitmap = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = _bitmap

    fun initClock() {
        application.getSharedPreferences(
            application.packageName, Context.MODE_PRIVATE
        ).registerOnSharedPreferenceChangeListener(this)

        // The face is cached in clockBitmap and composed each tick into displayBitmap, which the
        // canvas draws on.
        clockBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        displayBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        canvas = Canvas(displayBitmap!!)

        renderJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                // Any failure in one frame is swallowed so the loop keeps rendering on the next
                // iteration.
                runCatching {
                    val time = Calendar.getInstance()
                    // With the canvas cleared by release() the frame is skipped; the loop ends once
                    // the job is cancelled.
                    val currentCanvas = canvas ?: return@runCatching
                    val settings = repository.settings

                    val scaledSize = WidgetUtils.computeScaledOddSize(sizePx, settings)
                    val centerX = WidgetUtils.getClockCenterX(currentCanvas, scaledSize, settings)
                    val centerY = WidgetUtils.getClockCenterY(currentCanvas, scaledSize, settings)

                    val currentMinute = time.get(Calendar.MINUTE)
                    val face = repository.clock0

                    // The face itself only needs redrawing once per minute
                    if (currentMinute != lastMinute) {
                        lastMinute = time.get(Calendar.MINUTE)
                        face.drawFace(application, clockBitmap, scaledSize)
                    }
                    // The display is cleared each frame so hands from the previous tick do not
                    // remain.
                    displayBitmap?.eraseColor(Color.TRANSPARENT)
                    repository.bitmapDrawer.draw(
                        canvas, clockBitmap, centerX, centerY
                    )

                    if (settings.showSeconds) {
                        face.drawHands(canvas, scaledSize, centerX, centerY)
                    }

                    // A copy of displayBitmap is posted every frame, so observers never see a
                    // buffer that keeps being redrawn.
                    _bitmap.postValue(displayBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                }
                waitForNextTick()
            }
        }
    }

    fun release() {
        // The loop is cancelled, and a frame in progress waited for, before the canvas is detached
        // and the bitmaps are recycled.
        renderJob?.cancel()
        runBlocking { renderJob?.join() }
        canvas?.setBitmap(null)

        clockBitmap?.recycle()
        clockBitmap = null

        displayBitmap?.recycle()
        displayBitmap = null

        canvas = null

        application.getSharedPreferences(application.packageName, Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(this)
    }
}
