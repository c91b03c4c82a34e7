package com.prilavex.musicclock.service

import android.graphics.Bitmap
import android.content.res.Configuration
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import androidx.activity.n
import events.AppEvents
import functional.Producer
import jc.k0_2
import jc.l1_2
import ka.w_2
import nc.b_2
import nc.h_2
import reflect.LambdaBase
import repository.CommonRepository
import touch.TapActions
import touch.TouchHandler
import wallpaper.Clock0BaseService

/**
 * Live wallpaper service whose engine draws Clock0 while visible and forwards taps.
 */
class Clock0Service : Clock0BaseService() {

    lateinit var commonRepository: CommonRepository

    var gestureHandler: TouchHandler? = null
    /**
     * -1 marks the cached size as invalid, so it is measured again.
     */
    var cachedSize = -1

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Screen size or orientation may have changed, so the cached size is dropped.
        cachedSize = -1
    }

    override fun onCreateEngine(): WallpaperService.Engine {
        return WallpaperEngine()
    }

    @h_2
    fun onSettingUpdateEvent(changeEvent: AppEvents.SettingUpdateEvent) {
        // A settings change may change the layout, so the size is measured again.
        cachedSize = -1
    }

    inner class WallpaperEngine : WallpaperService.Engine() {
        var drawing: Boolean = false

        var renderJob: l1_2? = null
        var cachedBitmap: Bitmap? = null

        init {
            // A tap handler is made for each engine, and the newest engine replaces the shared
            // one.
            gestureHandler = TouchHandler(applicationContext, object : LambdaBase<Unit>(0), Producer<Unit> {
                // Runs the tap action only when the settings enable it
                override fun produce() {
                    if (commonRepository.settings.tapActionEnabled) {
                        TapActions.perform(commonRepository.tapActionTarget)
                    }
                }
            })
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Registers only once to avoid duplicate subscriptions across engine restarts.
            if (!b_2.b().e(this@Clock0Service))
                b_2.b().j(this@Clock0Service)
        }

        override fun onDestroy() {
            super.onDestroy()
            drawing = false
            renderJob?.Q(null)
            // Unregisters so the destroyed service no longer gets setting events.
            b_2.b().l(this@Clock0Service)
            // Frees the bitmap's memory at once instead of waiting for garbage collection.
            cachedBitmap?.recycle()
            cachedBitmap = null
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            cachedSize = -1
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            drawing = false
            renderJob?.Q(null)
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            gestureHandler?.process(event)
        }


        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // Any running render job is stopped first, so two draw loops never run together.
                drawing = false
                renderJob?.Q(null)
                drawing = true
                renderJob =
                    w_2.e(
                        n.c(kotlinx.coroutines.internal.l_2.a),
                        k0_2.a,
                        Clock0DrawCoroutine(this, null),
                        2
                    )
            } else {
                drawing = false
                renderJob?.Q(null)
            }
        }
    }
}
