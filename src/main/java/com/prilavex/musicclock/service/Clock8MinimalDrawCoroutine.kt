package com.prilavex.musicclock.service

import android.graphics.Bitmap
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import java.util.Calendar
import timing.waitForNextTick

/**
 * Draw loop for this engine; one frame per pass while engine.visible is true, with waitForNextTick
 * between passes.
 */
internal suspend fun Clock8MinimalDrawCoroutine(service: Clock8MinimalService, engine: Clock8MinimalService.ClockEngine){
    while (engine.visible) {
        // Exceptions from any step are swallowed, dropping that frame while the loop continues.
        runCatching {
            engine.surfaceHolder?.let { holder ->
                holder.surface?.takeIf { it.isValid }?.let { _ ->
                    holder.lockCanvas()?.let { canvas ->
                        // Posted in finally, so a step that throws still unlocks the surface.
                        try {
                            val calendar = Calendar.getInstance()
                            var canvasWidth = canvas.width
                            val canvasHeight = canvas.height
                            // Clamp to the shorter side so the square bitmap fits; 2400 by 1080 gives
                            // 1080.
                            if (canvasWidth > canvasHeight) {
                                canvasWidth = canvasHeight
                            }
                            val scaledSize = computeScaledOddSize(canvasWidth, service.commonRepository.settings)
                            val centerX = getClockCenterX(canvas, scaledSize, service.commonRepository.settings)
                            val centerY = getClockCenterY(canvas, scaledSize, service.commonRepository.settings)

                            // backgroundBitmap is created once and reused; its size is fixed by the
                            // first frame.
                            val dialBitmap = engine.backgroundBitmap
                                ?: Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888).also {
                                    engine.backgroundBitmap = it
                                }

                            // Redraw dial bitmap only on minute tick
                            val currentMinute = calendar.get(Calendar.MINUTE)
                            // The info face is repainted only when the minute differs from
                            // lastDrawnMinute, so it can be stale by up to a minute.
                            if (currentMinute != service.lastDrawnMinute) {
                                service.lastDrawnMinute = currentMinute
                                service.commonRepository.clock8.drawInfoFace(
                                    service.applicationContext, dialBitmap, scaledSize
                                )
                            }

                            // Fill the whole canvas first so the cached face lands on a cleared frame.
                            canvas.drawColor(service.commonRepository.settings.backgroundColor)

                            service.commonRepository.bitmapDrawer.draw(
                                canvas, dialBitmap, centerX, centerY
                            )

                            // Minute arc and seconds redrawn each frame on top
                            if (service.commonRepository.settings.showSeconds) {
                                // Drawn after the face every frame so the arc and seconds stay on top
                                // and keep moving.
                                service.commonRepository.clock8.drawMinuteArcAndSeconds(
                                    canvas, scaledSize, centerX, centerY
                                )
                            }
                        } finally {
                            // Post last; the canvas must not be touched after unlock.
                            holder.unlockCanvasAndPost(canvas)
                        }
                    }
                }
            }
        }
        waitForNextTick()
    }
}
