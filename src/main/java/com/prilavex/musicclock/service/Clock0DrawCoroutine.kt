package com.prilavex.musicclock.service

import android.graphics.Bitmap
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import java.util.Calendar
import timing.waitForNextTick

/**
 * Draw loop for this engine, like the other clocks' draw coroutines: one frame per pass while
 * engine.drawing is true, with the face redrawn into engine.cachedBitmap once a minute.
 */
internal suspend fun Clock0DrawCoroutine(service: Clock0Service, engine: Clock0Service.WallpaperEngine){
    while (engine.drawing) {
        runCatching {
            engine.surfaceHolder?.let { holder ->
                holder.surface?.takeIf { it.isValid }?.let { _ ->
                    holder.lockCanvas()?.let { canvas ->
                        val calendar = Calendar.getInstance()
                        var canvasWidth = canvas.width
                        val canvasHeight = canvas.height
                        if (canvasWidth > canvasHeight) {
                            canvasWidth = canvasHeight
                        }
                        val scaledSize = computeScaledOddSize(canvasWidth, service.commonRepository.settings)
                        val centerX = getClockCenterX(canvas, scaledSize, service.commonRepository.settings)
                        val centerY = getClockCenterY(canvas, scaledSize, service.commonRepository.settings)

                        val dialBitmap = engine.cachedBitmap
                            ?: Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888).also {
                                engine.cachedBitmap = it
                            }

                        // cachedSize holds the minute last drawn; -1 forces a redraw.
                        val currentMinute = calendar.get(Calendar.MINUTE)
                        if (currentMinute != service.cachedSize) {
                            service.cachedSize = currentMinute
                            service.commonRepository.clock0.drawFace(service.applicationContext, dialBitmap, scaledSize)
                        }

                        canvas.drawColor(service.commonRepository.settings.backgroundColor)
                        service.commonRepository.bitmapDrawer.draw(canvas, dialBitmap, centerX, centerY)
                        if (service.commonRepository.settings.showSeconds) {
                            service.commonRepository.clock0.drawHands(canvas, scaledSize, centerX, centerY)
                        }
                        holder.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }
        waitForNextTick()
    }
}
