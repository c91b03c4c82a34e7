package com.prilavex.musicclock.service

import android.content.res.Configuration
import android.graphics.Bitmap
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import androidx.activity.n
import event.AppEvent
import jc.k0_2
import jc.l1_2
import ka.w_2
import kotlinx.coroutines.internal.l_2
import nc.b_2
import nc.h_2
import repository.CommonRepository
import touch.TouchActions
import touch.TouchHandler
import wallpaper.BaseClock7Service

class Clock7Service : BaseClock7Service() {

    lateinit var commonRepository: CommonRepository

    var touchHandler: TouchHandler? = null
    /**
     * -1 is the starting value, so every reset below puts the field back to its never-drawn state.
     */
    var lastDrawnState: Int = -1

    override fun onCreateEngine(): WallpaperService.Engine {
        return ClockEngine()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change drops the remembered state, so the next frame is not matched
        // against one drawn under the old configuration.
        lastDrawnState = -1
    }

    @h_2
    fun onSettingUpdateEvent(changeEvent: AppEvent.SettingUpdate) {
        lastDrawnState = -1
    }

    inner class ClockEngine : WallpaperService.Engine() {

        var drawJob: l1_2? = null
        var backgroundBitmap: Bitmap? = null
        var visible = false

        /**
         * touchHandler lives on the service, so each new engine replaces the handler of any
         * earlier one; the last engine created wins.
         */
        init {
            // Initialize the touch handler with the app context and its touch action
            touchHandler = TouchHandler(applicationContext) {
                // When common settings are off, a recognised touch does nothing here.
                if (commonRepository.settings.useCommonSettings) {
                    TouchActions.perform(commonRepository.commonSettings)
                }
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // The e check keeps j from running a second time for the same service when another
            // engine is created.
            if (b_2.b().e(this@Clock7Service).not()) {
                b_2.b().j(this@Clock7Service)
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            // visible is cleared before drawJob is touched, so visible is already false by the
            // time Q(null) runs.
            visible = false
            drawJob?.Q(null)
            b_2.b().l(this@Clock7Service)
            // Nulling after recycle keeps later code from using the recycled bitmap; a null bitmap
            // is skipped.
            if (backgroundBitmap != null) {
                backgroundBitmap?.recycle()
                backgroundBitmap = null
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // Reset the last drawn state when the surface is created
            lastDrawnState = -1
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // Losing the surface is handled like becoming hidden.
            visible = false
            drawJob?.Q(null)
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            // Delegate touch handling to TouchHandler
            touchHandler?.handle(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // visible stays false while Q(null) runs on the old job, and is set to true only
                // just before the new job starts.
                this.visible = false
                // Stop the running draw job before starting a new one
                drawJob?.Q(null)
                this.visible = true
                // The new job is handed this engine, and drawJob is replaced, so at most one job
                // is referenced at a time.
                drawJob = w_2.e(
                    n.c(l_2.a),
                    k0_2.a,
                    Clock7DrawCoroutine(this, null),
                    2
                )
            } else {
                this.visible = false
                drawJob?.Q(null)
            }
        }
    }
}
