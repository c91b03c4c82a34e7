/*
 * Runs a live wallpaper whose engine starts a background draw job when it is shown and cancels
 * that job when it is hidden, when its surface is destroyed, or when the engine is destroyed. The
 * service holds state that its engines share: the tap handler, the repository the tap reads, and
 * lastDrawnMinute, which is set back to -1 on configuration changes, new surfaces and setting
 * events. onDestroy waits for the job to end, unregisters from EventBus and only then frees the
 * cached bitmap.
 */
package com.prilavex.musicclock.service

import android.content.res.Configuration
import android.graphics.Bitmap
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import repository.CommonRepository

import events.AppEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import wallpaper.BaseClockService

import touch.TapActions
import touch.TouchHandler

/**
 * Live wallpaper service whose engine's draw coroutine paints the face while it is visible.
 */
class Clock2DigitalService : BaseClockService() {

    /**
     * There is one handler per service, and each engine's constructor replaces it.
     */
    var touchHandler: TouchHandler? = null

    /**
     * Starts at -1, and every reset in this class writes -1 again.
     */
    var lastDrawnMinute = -1

    /**
     * A lateinit property throws if read before it is assigned; the tap lambda reads it only when
     * a tap fires.
     */
    lateinit var commonRepository: CommonRepository

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        lastDrawnMinute = -1
    }

    override fun onCreateEngine(): WallpaperService.Engine = Clock2DigitalEngine()

    /**
     * No thread mode is given, so EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    fun onSettingUpdateEvent(changeEvent: AppEvent.SettingUpdate) {
        lastDrawnMinute = -1
    }

    inner class Clock2DigitalEngine : Engine() {

        private var drawJob: Job? = null
        var visible = false
        var cachedBitmap: Bitmap? = null

        init {
            // The settings are read at tap time, so a change to isSpeakTime applies from the next
            // tap.
            touchHandler = TouchHandler(applicationContext) {
                if (commonRepository.settings.isSpeakTime) TapActions.perform(commonRepository.speakManager)
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Touch events are off by default; the tap handler needs them.
            setTouchEventsEnabled(true)

            // EventBus throws if the same object registers twice, and every engine of this service
            // registers the same service object.
            if (!EventBus.getDefault().isRegistered(this@Clock2DigitalService))
                EventBus.getDefault().register(this@Clock2DigitalService)
        }

        override fun onDestroy() {
            super.onDestroy()
            visible = false
            // cancel only requests a stop; the join below blocks this thread until the job has
            // ended.
            drawJob?.cancel()
            // Waits for a frame in progress, so it does not draw the bitmap recycled below.
            runBlocking { drawJob?.join() }

            EventBus.getDefault().unregister(this@Clock2DigitalService)

            cachedBitmap?.recycle()
            // Set to null so later readers find no bitmap rather than a recycled one.
            cachedBitmap = null
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            lastDrawnMinute = -1
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            visible = false
            // Frames have nowhere to go without a surface; only onVisibilityChanged(true) starts a
            // new job.
            drawJob?.cancel()
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            touchHandler?.handle(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // this.visible is the engine field, and the plain name is the parameter.
                this.visible = false
                drawJob?.cancel()
                this.visible = true

                // Passing Dispatchers.Default to launch overrides Main, so the body runs on a
                // background thread; the scope is new each time, so only drawJob can cancel it.
                drawJob = CoroutineScope(Dispatchers.Main).launch(Dispatchers.Default) {
                    Clock2DrawCoroutine(this@Clock2DigitalService, this@Clock2DigitalEngine)
                }
            } else {
                this.visible = false
                drawJob?.cancel()
            }
        }
    }
}
