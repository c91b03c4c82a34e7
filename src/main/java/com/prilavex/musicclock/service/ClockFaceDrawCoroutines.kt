/*
 * Runs the per-frame drawing loop for five wallpaper clocks. Each entry function passes its
 * service's repository and context, plus property references to the engine's visibility flag, the
 * engine's cached dial bitmap and the service's last drawn minute. It also passes the face and
 * hand drawers of its clock in the repository. drawClockFrames reads and writes those properties
 * directly, so the bitmap and minute persist between passes.
 */
package com.prilavex.musicclock.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.service.wallpaper.WallpaperService
import app.callbacks.WidgetUtils.computeScaledOddSize
import app.callbacks.WidgetUtils.getClockCenterX
import app.callbacks.WidgetUtils.getClockCenterY
import java.util.Calendar
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty0
import repository.CommonRepository
import timing.waitForNextTick

/**
 * Clock0, Clock10 and Clock11 loop on the engine's drawing flag; Clock1 and the Roman clock use
 * visible.
 */
internal suspend fun Clock0DrawCoroutine(service: Clock0Service, engine: Clock0Service.WallpaperEngine) =
    drawClockFrames(service.commonRepository, service.applicationContext, engine, engine::drawing, engine::cachedBitmap,
        service::lastDrawnMinute, service.commonRepository.clock0::drawFace, service.commonRepository.clock0::drawHands)

internal suspend fun Clock1DrawCoroutine(service: Clock1Service, engine: Clock1Service.Clock1Engine) =
    drawClockFrames(service.commonRepository, service.applicationContext, engine, engine::visible, engine::cachedBitmap,
        service::lastDrawnMinute, service.commonRepository.clock1::drawFace, service.commonRepository.clock1::drawHands)

/**
 * The Roman clock keeps its dial in backgroundBitmap and fills it with drawDial, but the loop
 * treats it like the others' cached face.
 */
internal suspend fun Clock9RomanDrawCoroutine(service: Clock9RomanService, engine: Clock9RomanService.ClockEngine) =
    drawClockFrames(service.commonRepository, service.applicationContext, engine, engine::visible, engine::backgroundBitmap,
        service::lastDrawnMinute, service.commonRepository.clock9::drawDial, service.commonRepository.clock9::drawHands)

internal suspend fun Clock10DrawCoroutine(service: Clock10Service, engine: Clock10Service.WallpaperEngine) =
    drawClockFrames(service.commonRepository, service.applicationContext, engine, engine::drawing, engine::cachedBitmap,
        service::lastDrawnMinute, service.commonRepository.clock10::drawFace, service.commonRepository.clock10::drawHands)

internal suspend fun Clock11DrawCoroutine(service: Clock11Service, engine: Clock11Service.WallpaperEngine) =
    drawClockFrames(service.commonRepository, service.applicationContext, engine, engine::drawing, engine::cachedBitmap,
        service::lastDrawnMinute, service.commonRepository.clock11::drawFace, service.commonRepository.clock11::drawHands)

/**
 * Draw loop of the clocks above, like the other clocks' draw coroutines: one frame per pass while
 * [visible] is true; the face is redrawn into the cached [dial] bitmap only when the minute differs
 * from [lastMinute] (-1 forces a redraw), the hands every frame on top.
 */
private suspend fun drawClockFrames(
    repository: CommonRepository,
    context: Context,
    engine: WallpaperService.Engine,
    visible: KProperty0<Boolean>,
    dial: KMutableProperty0<Bitmap?>,
    lastMinute: KMutableProperty0<Int>,
    drawFace: (Context, Bitmap?, Int) -> Unit,
    drawHands: (Canvas?, Int, Float, Float) -> Unit
) {
    // The flag is read once per pass, so the loop stops only after the current frame and the wait
    // have finished.
    while (visible.get()) {
        // An exception in a frame is swallowed here, so the loop goes on to the next tick instead
        // of ending the coroutine.
        runCatching {
            // A missing holder, an invalid surface or a failed lock skips the frame without
            // drawing.
            engine.surfaceHolder?.let { holder ->
                holder.surface?.takeIf { it.isValid }?.let { _ ->
                    holder.lockCanvas()?.let { canvas ->
                        // Posted in finally, so a step that throws still unlocks the surface.
                        try {
                            val settings = repository.settings
                            // The smaller side gives a square. For example, a 1080 by 2340 canvas
                            // gives 1080, which is also the size of a new dial bitmap.
                            val canvasWidth = minOf(canvas.width, canvas.height)
                            val scaledSize = computeScaledOddSize(canvasWidth, settings)
                            val centerX = getClockCenterX(canvas, scaledSize, settings)
                            val centerY = getClockCenterY(canvas, scaledSize, settings)
                            // Created only while the property is null, so a later change of canvas
                            // size keeps drawing into the bitmap built for the first canvas.
                            val dialBitmap = dial.get()
                                ?: Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888).also { dial.set(it) }

                            val currentMinute = Calendar.getInstance().get(Calendar.MINUTE)
                            // Example: at 10:15 with 14 stored, the face is redrawn and 15 is
                            // stored; later frames in minute 15 skip the redraw.
                            if (currentMinute != lastMinute.get()) {
                                lastMinute.set(currentMinute)
                                drawFace(context, dialBitmap, scaledSize)
                            }

                            // Filling the background clears the previous frame before the cached
                            // dial is drawn at the computed centre.
                            canvas.drawColor(settings.backgroundColor)
                            repository.bitmapDrawer.draw(canvas, dialBitmap, centerX, centerY)
                            // With showSeconds off, hands are never drawn here; only the face,
                            // refreshed once a minute, appears.
                            if (settings.showSeconds) drawHands(canvas, scaledSize, centerX, centerY)
                        } finally {
                            holder.unlockCanvasAndPost(canvas)
                        }
                    }
                }
            }
        }
        // Also waits after a skipped or failed frame, so the loop never spins without a pause.
        waitForNextTick()
    }
}
