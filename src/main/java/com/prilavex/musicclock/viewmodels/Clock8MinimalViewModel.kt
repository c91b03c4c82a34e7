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
 * Renders the minimal clock off the main thread and publishes each finished frame through
 * bitmap. Call initClock before observing and release when done.
 */
class Clock8MinimalViewModel(private val application: Application, private val commonRepository: CommonRepository) :
    AndroidViewModel(application), SharedPreferences.OnSharedPreferenceChangeListener {

    private var faceBitmap: Bitmap? = null
    private var offscreenBitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private val clockSize = getMinScreenDimension(application)
    /**
     * -1 never matches a real minute (0..59), so the first tick always draws the face.
     */
    private var lastMinute: Int = -1
    private var clockJob: Job? = null

    private val mutableBitmap = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableBitmap

    /**
     * Any key change in any preferences file with this listener counts. Resetting the minute
     * sentinel makes the next tick redraw the face with the new settings, within about one second.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Forces the face to be redrawn on the next frame
        lastMinute = -1
    }

    /**
     * Registers the listener, allocates both square bitmaps of clockSize pixels, then starts a
     * loop that ticks about once per second. Calling it again allocates new bitmaps and starts
     * another loop without stopping the first.
     */
    fun initClock() {
        application.getSharedPreferences(
            application.packageName,
            Context.MODE_PRIVATE
        ).registerOnSharedPreferenceChangeListener(this)
        faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        offscreenBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
        // The canvas draws into offscreenBitmap, so every draw below lands in the bitmap copied and
        // posted.
        canvas = Canvas(offscreenBitmap!!)
        clockJob = viewModelScope.launch(Dispatchers.Default) {
            while (isActive) {
                // Any exception in one tick is dropped, and the loop carries on to the next tick.
                runCatching {
                    val calendar = Calendar.getInstance()
                    // A local copy is taken because release can set the canvas field to null from
                    // another thread. After release the null check makes each tick do nothing.
                    val clockCanvas = canvas
                    if (clockCanvas != null) {
                        val settings = commonRepository.settings
                        val faceSize = computeScaledOddSize(clockSize, settings)
                        val centerX = getClockCenterX(clockCanvas, faceSize, settings)
                        val centerY = getClockCenterY(clockCanvas, faceSize, settings)
                        val minimalClock = commonRepository.clock8
                        // The face itself is only redrawn once per minute
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            // The face is drawn before the minute is saved, so a preference change
                            // during drawing still forces one more redraw.
                            lastMinute = calendar.get(Calendar.MINUTE)
                            minimalClock.drawInfoFace(application, faceBitmap, faceSize)
                        }
                        // Clearing to transparent each tick stops the seconds drawn in the
                        // previous second from showing through.
                        offscreenBitmap?.eraseColor(Color.TRANSPARENT)
                        commonRepository.bitmapDrawer.draw(canvas, faceBitmap, centerX, centerY)
                        if (settings.showSeconds) minimalClock.drawMinuteArcAndSeconds(
                            canvas,
                            faceSize,
                            centerX,
                            centerY
                        )
                        // A copy is posted every tick, so observers never get a
                        // reference to a bitmap that the next tick will clear and redraw.
                        mutableBitmap.postValue(offscreenBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }
                delay(1000L)
            }
        }
    }

    /**
     * The canvas is detached before the bitmaps are recycled, and the fields are nulled so the
     * loop's null check skips drawing. The job is cancelled and awaited first, so no tick can
     * still see the old references.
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
