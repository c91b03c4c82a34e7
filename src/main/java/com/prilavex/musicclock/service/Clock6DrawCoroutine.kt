/*
 * Each frame draws the clock6 dial and hands onto the engine's wallpaper surface. The dial is
 * painted into engine.backgroundBitmap, sized from the shorter canvas side, and repainted through
 * drawDial only when the minute differs from the service's lastDrawnMinute. The frame then fills
 * the background color, copies that bitmap at the center from getClockCenterX and getClockCenterY,
 * and draws hands on top when showSeconds is enabled.
 */
package com.prilavex.musicclock.service

import android.graphics.Bitmap
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import java.util.Calendar
import timing.waitForNextTick

/**
 * Draw loop for this engine; it repeats while engine.visible is true, pausing through waitForNextTick
 * between frames.
 */
internal suspend fun Clock6DrawCoroutine(service: Clock6Service, engine: Clock6Service.ClockEngine){
    while (engine.visible) {
        // A frame is skipped without error when the holder, a valid surface or a canvas is
        // missing; any exception is dropped here and the loop continues to wait.
        runCatching {
            engine.surfaceHolder?.let { holder ->
                holder.surface?.takeIf { it.isValid }?.let { _ ->
                    holder.lockCanvas()?.let { canvas ->
                        // Posted in finally, so a step that throws still unlocks the surface.
                        try {
                            val calendar = Calendar.getInstance()
                            var canvasWidth = canvas.width
                            val canvasHeight = canvas.height
                            // On a 1920×1080 landscape canvas the width drops to 1080, matching
                            // the height.
                            if (canvasWidth > canvasHeight) {
                                canvasWidth = canvasHeight
                            }
                            val scaledSize = computeScaledOddSize(canvasWidth, service.commonRepository.settings)
                            val centerX = getClockCenterX(canvas, scaledSize, service.commonRepository.settings)
                            val centerY = getClockCenterY(canvas, scaledSize, service.commonRepository.settings)

                            // Square bitmap whose side is the clamped canvasWidth, kept on the
                            // engine; drawDial is given scaledSize rather than this side.
                            val dialBitmap = engine.backgroundBitmap
                                ?: Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888).also {
                                    engine.backgroundBitmap = it
                                }

                            // Redraw dial bitmap only on minute tick
                            val currentMinute = calendar.get(Calendar.MINUTE)
                            // lastDrawnMinute limits dial repaints to once per minute change.
                            if (currentMinute != service.lastDrawnMinute) {
                                // Minutes run from 0 to 59, so going from 59 to 0 also counts as a
                                // change and triggers a repaint.
                                service.lastDrawnMinute = currentMinute
                                service.commonRepository.clock6.drawDial(service.applicationContext, dialBitmap, scaledSize)
                            }

                            // Fills the whole canvas first; the dial copy and the hands are
                            // painted after it, so this order decides what ends up on top.
                            canvas.drawColor(service.commonRepository.settings.backgroundColor)

                            service.commonRepository.bitmapDrawer.draw(canvas, dialBitmap, centerX, centerY)

                            // Hands redrawn each frame on top
                            if (service.commonRepository.settings.showSeconds) {
                                service.commonRepository.clock6.drawHands(canvas, scaledSize, centerX, centerY)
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
