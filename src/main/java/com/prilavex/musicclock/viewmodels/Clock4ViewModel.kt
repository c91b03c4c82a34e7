/*
 * Renders a square clock on a background coroutine and publishes each finished frame through
 * bitmap. initClock allocates the face and frame bitmaps and starts a per-tick loop. The loop
 * redraws the face when needed, layers it and the hands into the frame, and posts a copy. release
 * stops and awaits that loop before recycling the bitmaps, and lastMinute links the preference
 * listener to the loop.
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

class Clock4ViewModel(private val app: Application, private val repository: CommonRepository) :
    AndroidViewModel(app), SharedPreferences.OnSharedPreferenceChangeListener {

    private val size: Int = WidgetUtils.getMinScreenDimension(app)
    private var updateJob: Job? = null

    private var faceBitmap: Bitmap? = null
    private var frameBitmap: Bitmap? = null
    private var frameCanvas: Canvas? = null

    /**
     * -1 never equals a Calendar.MINUTE value (0 to 59), so the first tick always draws the face.
     */
    private var lastMinute: Int = -1

    private val mutableFrame = MutableLiveData<Bitmap?>()
    val bitmap: LiveData<Bitmap?> = mutableFrame

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Resetting on any key makes the next tick redraw the face within the same minute, for
        // example minute 30 against -1.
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
                // An exception in one frame is caught here, so the loop carries on at the next
                // tick instead of ending the coroutine.
                runCatching {
                    val calendar = Calendar.getInstance()
                    frameCanvas?.let { canvas ->
                        val settings = repository.settings
                        val scaledSize = WidgetUtils.computeScaledOddSize(size, settings)
                        val centerX = WidgetUtils.getClockCenterX(canvas, scaledSize, settings)
                        val centerY = WidgetUtils.getClockCenterY(canvas, scaledSize, settings)

                        val renderer = repository.clock4

                        // Redraws the face only once per minute or after a preference change
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            // Both reads use one Calendar snapshot, so they agree even if a new
                            // minute starts between them.
                            lastMinute = calendar.get(Calendar.MINUTE)
                            renderer.drawFace(app, faceBitmap, scaledSize)
                        }
                        // Clearing is needed because the face is drawn on top of the previous
                        // frame; without it the last tick's hands would stay visible.
                        frameBitmap?.eraseColor(Color.TRANSPARENT)
                        repository.bitmapDrawer.draw(frameCanvas, faceBitmap, centerX, centerY)
                        if (settings.showSeconds) {
                            renderer.drawHands(frameCanvas, scaledSize, centerX, centerY)
                        }
                        // postValue is used because this runs on Dispatchers.Default; the same
                        // bitmap is copied each time, so observers see no later drawing into it.
                        mutableFrame.postValue(frameBitmap?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                }
                // This call sits outside runCatching, so a failed frame still waits for the next
                // tick rather than retrying at once.
                waitForNextTick()
            }
        }
    }

    fun release() {
        updateJob?.cancel()
        // A frame in progress is waited for, so none draws into or posts a recycled bitmap.
        runBlocking { updateJob?.join() }
        // The canvas is detached from frameBitmap before that bitmap is recycled.
        frameCanvas?.setBitmap(null)
        faceBitmap?.recycle()
        faceBitmap = null
        frameBitmap?.recycle()
        frameBitmap = null
        frameCanvas = null
    }
}
