package com.prilavex.musicclock.service

import android.content.res.Configuration
import android.graphics.Bitmap
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import events.AppEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import repository.CommonRepository
import touch.TapActions
import touch.TouchHandler
import wallpaper.BaseClockService

class Clock8MinimalService : BaseClockService() {

    lateinit var commonRepository: CommonRepository

    var touchHandler: TouchHandler? = null
    /**
     * -1 is the starting value, so every reset below puts the field back to its never-drawn state.
     */
    var lastDrawnMinute: Int = -1

    override fun onCreateEngine(): WallpaperService.Engine {
        return ClockEngine()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change drops the remembered minute, so the next frame is not matched
        // against one drawn under the old configuration.
        lastDrawnMinute = -1
    }

    @Subscribe
    fun onSettingUpdateEvent(changeEvent: AppEvent.SettingUpdate) {
        lastDrawnMinute = -1
    }

    inner class ClockEngine : WallpaperService.Engine() {

        var drawJob: Job? = null
        var backgroundBitmap: Bitmap? = null
        var visible = false

        /**
         * touchHandler lives on the service, so each new engine replaces the handler of any
         * earlier one; the last engine created wins.
         */
        init {
            // Initialize the touch handler with the app context and its touch action
            touchHandler = TouchHandler(applicationContext) {
                // When speaking the time is off, a recognised touch does nothing here.
                if (commonRepository.settings.isSpeakTime) {
                    TapActions.perform(commonRepository.speakManager)
                }
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Touch events are off by default; the tap handler needs them.
            setTouchEventsEnabled(true)
            // isRegistered keeps register from running twice for the same service when another
            // engine is created.
            if (EventBus.getDefault().isRegistered(this@Clock8MinimalService).not()) {
                EventBus.getDefault().register(this@Clock8MinimalService)
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            // visible is cleared before drawJob is touched, so visible is already false by the
            // time cancel() runs.
            visible = false
            drawJob?.cancel()
            // Waits for a frame in progress, so it does not draw the bitmap recycled below.
            runBlocking { drawJob?.join() }
            EventBus.getDefault().unregister(this@Clock8MinimalService)
            // Nulling after recycle keeps later code from using the recycled bitmap; a null bitmap
            // is skipped.
            if (backgroundBitmap != null) {
                backgroundBitmap?.recycle()
                backgroundBitmap = null
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // Reset the last drawn minute when the surface is created
            lastDrawnMinute = -1
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // Losing the surface is handled like becoming hidden.
            visible = false
            drawJob?.cancel()
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            // Delegate touch handling to TouchHandler
            touchHandler?.handle(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // visible stays false while cancel() runs on the old job, and is set to true only
                // just before the new job starts.
                this.visible = false
                // Stop the running draw job before starting a new one
                drawJob?.cancel()
                this.visible = true
                // The new job is handed this engine, and drawJob is replaced, so at most one job
                // is referenced at a time.
                drawJob = CoroutineScope(Dispatchers.Main).launch(Dispatchers.Default) {
                    Clock8MinimalDrawCoroutine(this@Clock8MinimalService, this@ClockEngine)
                }
            } else {
                this.visible = false
                drawJob?.cancel()
            }
        }
    }
}
