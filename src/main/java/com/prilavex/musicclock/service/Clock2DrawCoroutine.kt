package com.prilavex.musicclock.service

import android.graphics.Bitmap
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import java.util.Calendar
import timing.waitForNextTick

/**
 * Draw loop for this engine; it runs until engine.visible turns false, drawing one frame per pass
 * and pausing through waitForNextTick between passes.
 */
internal suspend fun Clock2DrawCoroutine(service: Clock2DigitalService, engine: Clock2DigitalService.Clock2DigitalEngine){
    while (engine.visible) {
        // Any exception in a frame is swallowed here, so a bad frame is skipped and the loop
        // carries on with the next pass.
        runCatching {
            engine.surfaceHolder?.let { holder ->
                holder.surface?.takeIf { it.isValid }?.let { _ ->
                    holder.lockCanvas()?.let { canvas ->
                        // Posted in finally, so a step that throws still unlocks the surface.
                        try {
                            val calendar = Calendar.getInstance()
                            var canvasWidth = canvas.width
                            val canvasHeight = canvas.height
                            // Clamp to the shorter side so the square dial bitmap fits in landscape as
                            // well as portrait.
                            if (canvasWidth > canvasHeight) {
                                canvasWidth = canvasHeight
                            }
                            val scaledSize = computeScaledOddSize(canvasWidth, service.commonRepository.settings)
                            val centerX = getClockCenterX(canvas, scaledSize, service.commonRepository.settings)
                            val centerY = getClockCenterY(canvas, scaledSize, service.commonRepository.settings)

                            // The bitmap is created once per engine at the clamped size and reused; a
                            // later size change does not resize it.
                            val dialBitmap = engine.cachedBitmap
                                ?: Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888).also {
                                    engine.cachedBitmap = it
                                }

                            // Redraw dial bitmap only on minute tick
                            val currentMinute = calendar.get(Calendar.MINUTE)
                            // lastDrawnMinute holds the minute last drawn, so the face is redrawn once
                            // per minute change, including the first frame when it differs.
                            if (currentMinute != service.lastDrawnMinute) {
                                service.lastDrawnMinute = currentMinute
                                service.commonRepository.clock2.drawFace(
                                    service.applicationContext,
                                    dialBitmap,
                                    scaledSize
                                )
                            }

                            // Clearing to the background color first keeps earlier frames from showing
                            // through.
                            canvas.drawColor(service.commonRepository.settings.backgroundColor)

                            service.commonRepository.bitmapDrawer.draw(canvas, dialBitmap, centerX, centerY)
                        } finally {
                            // Posting must follow every draw call, since the canvas cannot be used
                            // after unlock.
                            holder.unlockCanvasAndPost(canvas)
                        }
                    }
                }
            }
        }
        waitForNextTick()
    }
}
