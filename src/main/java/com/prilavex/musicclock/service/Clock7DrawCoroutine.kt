/*
 * Each frame draws the clock7 dial and hands onto the engine's surface. The dial goes into
 * engine.backgroundBitmap, a square whose side is the shorter canvas side, and is repainted
 * through drawDial only when the current minute differs from the service's lastDrawnMinute. Every
 * frame then clears to the background color, copies the dial at the computed center and draws the
 * hands over it if showSeconds is on.
 */
package com.prilavex.musicclock.service

import android.graphics.Bitmap
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import java.util.Calendar
import timing.waitForNextTick

/**
 * Draw loop for this engine; it ends when engine.visible turns false and pauses through
 * waitForNextTick between frames.
 */
internal suspend fun Clock7DrawCoroutine(service: Clock7Service, engine: Clock7Service.ClockEngine){
    while (engine.visible) {
        // Errors from a frame are discarded here, and a missing holder, surface or canvas just
        // skips the frame.
        runCatching {
            engine.surfaceHolder?.let { holder ->
                holder.surface?.takeIf { it.isValid }?.let { _ ->
                    holder.lockCanvas()?.let { canvas ->
                        // Posted in finally, so a step that throws still unlocks the surface.
                        try {
                            val calendar = Calendar.getInstance()
                            var canvasWidth = canvas.width
                            val canvasHeight = canvas.height
                            // Clamps to the shorter side: 800×1280 keeps 800, while 1280×800
                            // becomes 800.
                            if (canvasWidth > canvasHeight) {
                                canvasWidth = canvasHeight
                            }
                            val scaledSize = computeScaledOddSize(canvasWidth, service.commonRepository.settings)
                            val centerX = getClockCenterX(canvas, scaledSize, service.commonRepository.settings)
                            val centerY = getClockCenterY(canvas, scaledSize, service.commonRepository.settings)

                            // Allocated once and reused; because the side comes from the first
                            // frame's clamped width, later frames keep that size.
                            val dialBitmap = engine.backgroundBitmap
                                ?: Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888).also {
                                    engine.backgroundBitmap = it
                                }

                            // Redraw only on minute tick
                            val currentMinute = calendar.get(Calendar.MINUTE)
                            // Comparing against lastDrawnMinute repaints the dial only when the minute
                            // changes.
                            if (currentMinute != service.lastDrawnMinute) {
                                service.lastDrawnMinute = currentMinute
                                service.commonRepository.clock7.drawDial(
                                    service.applicationContext, dialBitmap, scaledSize
                                )
                            }

                            // Wipes the previous frame's pixels before the dial is copied back in.
                            canvas.drawColor(service.commonRepository.settings.backgroundColor)
                            service.commonRepository.bitmapDrawer.draw(canvas, dialBitmap, centerX, centerY)

                            // When showSeconds is off, each frame shows only the cached dial.
                            if (service.commonRepository.settings.showSeconds) {
                                service.commonRepository.clock7.drawHands(canvas, scaledSize, centerX, centerY)
                            }
                        } finally {
                            holder.unlockCanvasAndPost(canvas)
                        }
                    }
                }
            }
        }
        // Outside runCatching, so anything thrown by the wait leaves the loop instead of being
        // swallowed.
        waitForNextTick()
    }
}
