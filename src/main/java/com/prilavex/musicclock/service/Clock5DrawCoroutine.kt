/*
 * Each frame paints the clock5 dial and hands onto the engine's surface while holding the engine's
 * monitor, so other code that synchronizes on the engine cannot run in the middle of a frame.
 * Inside the lock it sizes a square dial from the shorter canvas side and refreshes the cached
 * dial bitmap only on a minute change, which the service tracks in lastDrawnMinute. It then clears
 * to the background color, copies the dial and overlays the hands when showSeconds is set.
 */
package com.prilavex.musicclock.service

import android.graphics.Bitmap
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import java.util.Calendar
import timing.waitForNextTick

internal suspend fun Clock5DrawCoroutine(service: Clock5Service, engine: Clock5Service.Clock5Engine){
    while (engine.visible) {
        // The lock is released before waitForNextTick, so code locking the engine can run between
        // frames.
        synchronized(engine) {
            // Re-check visibility once the lock is held
            if (!engine.visible) return@synchronized

            // Exceptions are swallowed here, still inside the lock, so the monitor is released
            // normally and the loop goes on to the wait. A missing holder, an invalid surface or a
            // null canvas skips the frame in the same way.
            runCatching {
                engine.surfaceHolder?.let { holder ->
                    holder.surface?.takeIf { it.isValid }?.let { _ ->
                        holder.lockCanvas()?.let { canvas ->
                            // Posted in finally, so a step that throws still unlocks the surface.
                            try {
                                val calendar = Calendar.getInstance()
                                var canvasWidth = canvas.width
                                val canvasHeight = canvas.height
                                // For a 1440×900 canvas the width becomes 900, so the dial bitmap
                                // below is 900×900.
                                if (canvasWidth > canvasHeight) {
                                    canvasWidth = canvasHeight
                                }
                                val scaledSize = computeScaledOddSize(canvasWidth, service.commonRepository.settings)
                                val centerX = getClockCenterX(canvas, scaledSize, service.commonRepository.settings)
                                val centerY = getClockCenterY(canvas, scaledSize, service.commonRepository.settings)

                                // Created lazily and kept in cachedBitmap across frames, so the
                                // face from the last minute change is copied again on every frame
                                // until the next repaint.
                                val dialBitmap = engine.cachedBitmap
                                    ?: Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888).also {
                                        engine.cachedBitmap = it
                                    }

                                // Redraw dial bitmap only on minute tick
                                val currentMinute = calendar.get(Calendar.MINUTE)
                                // The face is repainted only when the minute changes from
                                // lastDrawnMinute.
                                if (currentMinute != service.lastDrawnMinute) {
                                    // Stored before drawFace runs, so if drawFace throws, this
                                    // minute is not tried again and the bitmap keeps whatever was
                                    // drawn until the next minute change.
                                    service.lastDrawnMinute = currentMinute
                                    service.commonRepository.clock5.drawFace(
                                        service.applicationContext, dialBitmap, scaledSize
                                    )
                                }

                                canvas.drawColor(service.commonRepository.settings.backgroundColor)

                                service.commonRepository.bitmapDrawer.draw(
                                    canvas, dialBitmap, centerX, centerY
                                )

                                // Hands redrawn each frame on top
                                if (service.commonRepository.settings.showSeconds) {
                                    service.commonRepository.clock5.drawHands(
                                        canvas, scaledSize, centerX, centerY
                                    )
                                }
                            } finally {
                                holder.unlockCanvasAndPost(canvas)
                            }
                        }
                    }
                }
            }
        }
        waitForNextTick()
    }
}
