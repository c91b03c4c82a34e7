/*
 * Each pass draws the clock4 face onto the engine's wallpaper surface. It sizes a square dial from
 * the shorter canvas side and repaints the engine's cached dial bitmap only when the minute
 * changes. It then clears the canvas to the background color, copies the dial at the computed
 * center and, when showSeconds is set, draws the hands over it. The engine holds cachedBitmap and
 * the service holds lastDrawnMinute, so both must be live for the whole loop.
 */
package com.prilavex.musicclock.service

import android.graphics.Bitmap
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import java.util.Calendar
import timing.waitForNextTick

/**
 * Draw loop for this engine; it stops once engine.visible is false and waits through waitForNextTick
 * between frames.
 */
internal suspend fun Clock4DrawCoroutine(service: Clock4Service, engine: Clock4Service.Clock4Engine){
    while (engine.visible) {
        // Any exception thrown while drawing a frame is dropped here, so the loop still reaches
        // waitForNextTick and tries again on the next pass.
        runCatching {
            engine.surfaceHolder?.let { holder ->
                holder.surface?.takeIf { it.isValid }?.let { _ ->
                    holder.lockCanvas()?.let { canvas ->
                        // Posted in finally, so a step that throws still unlocks the surface.
                        try {
                            val calendar = Calendar.getInstance()
                            var canvasWidth = canvas.width
                            val canvasHeight = canvas.height
                            // Keeps the shorter side: a 1080×2340 canvas gives 1080, and a
                            // 2340×1080 canvas also gives 1080, so the square dial fits either
                            // orientation.
                            if (canvasWidth > canvasHeight) {
                                canvasWidth = canvasHeight
                            }
                            val scaledSize = computeScaledOddSize(canvasWidth, service.commonRepository.settings)
                            val centerX = getClockCenterX(canvas, scaledSize, service.commonRepository.settings)
                            val centerY = getClockCenterY(canvas, scaledSize, service.commonRepository.settings)

                            // Made once at the clamped size and reused afterwards; this loop never
                            // replaces it once cachedBitmap is set.
                            val dialBitmap = engine.cachedBitmap
                                ?: Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888).also {
                                    engine.cachedBitmap = it
                                }

                            // Redraw dial bitmap only on minute tick
                            val currentMinute = calendar.get(Calendar.MINUTE)
                            // Comparing against lastDrawnMinute limits face repaints to once per minute
                            // change.
                            if (currentMinute != service.lastDrawnMinute) {
                                service.lastDrawnMinute = currentMinute
                                service.commonRepository.clock4.drawFace(service.applicationContext, dialBitmap, scaledSize)
                            }

                            canvas.drawColor(service.commonRepository.settings.backgroundColor)

                            service.commonRepository.bitmapDrawer.draw(canvas, dialBitmap, centerX, centerY)

                            // Hands redrawn each frame on top
                            if (service.commonRepository.settings.showSeconds) {
                                service.commonRepository.clock4.drawHands(canvas, scaledSize, centerX, centerY)
                            }
                        } finally {
                            holder.unlockCanvasAndPost(canvas)
                        }
                    }
                }
            }
        }
        waitForNextTick()
    }
}
