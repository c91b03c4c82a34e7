package com.prilavex.musicclock.service

import android.graphics.Bitmap
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import java.util.Calendar
import timing.waitForNextTick

/**
 * Draw loop for this engine; it repeats while engine.visible is true and waits through
 * waitForNextTick between frames.
 */
internal suspend fun Clock3DrawCoroutine(service: Clock3Service, engine: Clock3Service.Clock3Engine){
    while (engine.visible) {
        // Exceptions thrown while drawing are discarded, so one failed frame does not end the
        // loop.
        runCatching {
            engine.surfaceHolder?.let { holder ->
                holder.surface?.takeIf { it.isValid }?.let { _ ->
                    holder.lockCanvas()?.let { canvas ->
                        // Posted in finally, so a step that throws still unlocks the surface.
                        try {
                            val calendar = Calendar.getInstance()
                            var canvasWidth = canvas.width
                            val canvasHeight = canvas.height
                            // Use the shorter canvas side so the square dial fits; for example 1080 by
                            // 720 gives a 720 wide bitmap.
                            if (canvasWidth > canvasHeight) {
                                canvasWidth = canvasHeight
                            }
                            val scaledSize = computeScaledOddSize(canvasWidth, service.commonRepository.settings)
                            val centerX = getClockCenterX(canvas, scaledSize, service.commonRepository.settings)
                            val centerY = getClockCenterY(canvas, scaledSize, service.commonRepository.settings)

                            // Allocated once and cached on the engine; it keeps its first size for the
                            // engine's lifetime.
                            val dialBitmap = engine.cachedBitmap
                                ?: Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888).also {
                                    engine.cachedBitmap = it
                                }

                            // Redraw dial bitmap only on minute tick
                            val currentMinute = calendar.get(Calendar.MINUTE)
                            // The static face is repainted only when the minute differs from
                            // lastDrawnMinute, which keeps per frame work to a bitmap copy.
                            if (currentMinute != service.lastDrawnMinute) {
                                service.lastDrawnMinute = currentMinute
                                service.commonRepository.clock3.drawFace(service.applicationContext, dialBitmap, scaledSize)
                            }

                            // Fill first so that the dial and hands are drawn over a cleared frame.
                            canvas.drawColor(service.commonRepository.settings.backgroundColor)

                            service.commonRepository.bitmapDrawer.draw(canvas, dialBitmap, centerX, centerY)

                            // Hands redrawn each frame on top
                            if (service.commonRepository.settings.showSeconds) {
                                // Hands are drawn after the background so they sit on top of the
                                // cached dial.
                                service.commonRepository.clock3.drawHands(canvas, scaledSize, centerX, centerY)
                            }
                        } finally {
                            // Unlock and post last, once every layer is on the canvas.
                            holder.unlockCanvasAndPost(canvas)
                        }
                    }
                }
            }
        }
        waitForNextTick()
    }
}
