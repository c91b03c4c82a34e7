package com.prilavex.musicclock.service

import android.content.res.Configuration
import android.graphics.Bitmap
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import repository.CommonRepository

import event.Settings

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import base.ClockBase2

import util.Refresher
import util.TouchHandler

/**
 * Live wallpaper service that repaints the engine's cached bitmap about 15 times a second while it
 * is visible.
 */
class Clock2DigitalService : ClockBase2() {

    var touchHandler: TouchHandler? = null

    /**
     * -1 is the reset value, set again on configuration change, settings change and surface
     * creation.
     */
    private var lastDrawnState = -1

    lateinit var commonRepository: CommonRepository

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        lastDrawnState = -1
    }

    override fun onCreateEngine(): WallpaperService.Engine = Clock2DigitalEngine()

    /**
     * EventBus calls this only while the service is registered, which the engine does in onCreate.
     */
    @Subscribe
    fun onSettingUpdateEvent(changeEvent: Settings.ChangeEvent) {
        lastDrawnState = -1
    }

    //Engine
    inner class Clock2DigitalEngine : Engine() {

        private var drawJob: Job? = null
        private var visible = false
        var cachedBitmap: Bitmap? = null

        /**
         * Each new engine replaces the service-wide handler. commonRepository must be set before
         * the first touch, or the lateinit read throws.
         */
        init {
            touchHandler = TouchHandler(applicationContext) {
                if (commonRepository.settings.enabled) Refresher.refresh(commonRepository.state)
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)

            // Several engines can share this service, and EventBus throws if the same subscriber
            // registers twice.
            if (!EventBus.getDefault().isRegistered(this@Clock2DigitalService))
                EventBus.getDefault().register(this@Clock2DigitalService)
        }

        override fun onDestroy() {
            super.onDestroy()
            // Clearing visible first makes the draw loop's condition fail even if cancellation
            // arrives late.
            visible = false
            drawJob?.cancel()

            EventBus.getDefault().unregister(this@Clock2DigitalService)

            cachedBitmap?.recycle()
            cachedBitmap = null
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            lastDrawnState = -1
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            visible = false
            drawJob?.cancel()
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            touchHandler?.handle(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // Stops any running loop before starting a new one, so only one loop draws at a
                // time.
                this.visible = false
                drawJob?.cancel()
                this.visible = true

                // The work runs on Dispatchers.Default, so canvas locking and drawing stay off the
                // main thread.
                drawJob = CoroutineScope(Dispatchers.Main).launch(Dispatchers.Default) {
                    do {
                        if (!isActive) break
                        // In a do-while, continue jumps to the condition, which is false here, so
                        // the loop ends.
                        if (!this@Clock2DigitalEngine.visible) continue
                        val surface = surfaceHolder

                        surface?.apply {
                            // lockCanvas returns null when the surface is not ready, and that
                            // frame is skipped.
                            lockCanvas()?.also { canvas ->
                                cachedBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
                                unlockCanvasAndPost(canvas)
                            }
                        }
                        // 66 ms gives about 1000 / 66 ≈ 15 frames per second. Cancellation takes
                        // effect at this suspension point.
                        delay(66)
                    } while (this@Clock2DigitalEngine.visible && isActive)
                }
            } else {
                this.visible = false
                drawJob?.cancel()
            }
        }
    }
}
