package com.prilavex.musicclock.service

import android.graphics.Bitmap
import android.content.res.Configuration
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

/**
 * Live wallpaper service whose engine draws Clock10 while visible and forwards taps.
 */
class Clock10Service : BaseClockService() {

    lateinit var commonRepository: CommonRepository

    var gestureHandler: TouchHandler? = null
    /**
     * -1 matches no real minute, so the face is drawn again.
     */
    var lastDrawnMinute = -1

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Screen size or orientation may have changed, so the face is drawn again.
        lastDrawnMinute = -1
    }

    override fun onCreateEngine(): WallpaperService.Engine {
        return WallpaperEngine()
    }

    @Subscribe
    fun onSettingUpdateEvent(changeEvent: AppEvent.SettingUpdate) {
        // A settings change may change the layout, so the face is drawn again.
        lastDrawnMinute = -1
    }

    inner class WallpaperEngine : WallpaperService.Engine() {
        var drawing: Boolean = false

        var renderJob: Job? = null
        var cachedBitmap: Bitmap? = null

        init {
            // A tap handler is made for each engine, and the newest engine replaces the shared
            // one.
            gestureHandler = TouchHandler(applicationContext) {
                // Runs the tap action only when the settings enable it
                if (commonRepository.settings.isSpeakTime) {
                    TapActions.perform(commonRepository.speakManager)
                }
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Touch events are off by default; the tap handler needs them.
            setTouchEventsEnabled(true)
            // Registers only once to avoid duplicate subscriptions across engine restarts.
            if (!EventBus.getDefault().isRegistered(this@Clock10Service))
                EventBus.getDefault().register(this@Clock10Service)
        }

        override fun onDestroy() {
            super.onDestroy()
            drawing = false
            renderJob?.cancel()
            // Waits for a frame in progress, so it does not draw the bitmap recycled below.
            runBlocking { renderJob?.join() }
            // Unregisters so the destroyed service no longer gets setting events.
            EventBus.getDefault().unregister(this@Clock10Service)
            // Frees the bitmap's memory at once instead of waiting for garbage collection.
            cachedBitmap?.recycle()
            cachedBitmap = null
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            lastDrawnMinute = -1
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            drawing = false
            renderJob?.cancel()
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            gestureHandler?.handle(event)
        }


        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // Any running render job is stopped first, so two draw loops never run together.
                drawing = false
                renderJob?.cancel()
                drawing = true
                renderJob =
                    CoroutineScope(Dispatchers.Main).launch(Dispatchers.Default) {
                        Clock10DrawCoroutine(this@Clock10Service, this@WallpaperEngine)
                    }
            } else {
                drawing = false
                renderJob?.cancel()
            }
        }
    }
}
