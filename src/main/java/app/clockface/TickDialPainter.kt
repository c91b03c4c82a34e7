package app.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.EmbossMaskFilter
import android.graphics.Matrix
import android.graphics.Paint
import app.callbacks.WidgetUtils
import util.TypefaceProvider
import config.WatchSettings
import java.util.Calendar

/**
 * Draws the "tick" dial style — minute ticks with larger ticks at the
 * hour positions and no numbers.
 */
class TickDialPainter(
    val settings: WatchSettings,
    val typefaces: TypefaceProvider,
    val renderer: HandDrawer
) {

    /**
     * Draws the tick dial into the bitmap; a null or recycled bitmap means nothing is drawn, and
     * failures are swallowed.
     */
    fun drawDial(context: Context, wallpaperBitmap: Bitmap?, radius: Int) {
        if (wallpaperBitmap == null) return
        runCatching {
            val bmp = if (wallpaperBitmap.isRecycled) null else wallpaperBitmap
            if (bmp == null) return@runCatching
            // Clearing first removes the previous frame before the dial is redrawn.
            bmp.eraseColor(Color.TRANSPARENT)
            val screenCanvas = Canvas(bmp)
            val screenPaint = Paint()
            screenPaint.isAntiAlias = true
            screenPaint.typeface = typefaces.getTypeface(settings.fontStyle)

            // r is half of radius and is used as the center x; for radius 400, r is 200.
            val r = radius / 2f
            // The hour tick is twice as wide as the minute tick: 6 versus 3 pixels when r is 200.
            val longTick = r * 0.03f
            val shortTick = r * 0.015f
            val cy = bmp.height / 2f

            renderer.drawBackground(r, cy, screenCanvas, screenPaint)

            // Butt caps end the ticks exactly at the given radii, with no rounded overhang.
            screenPaint.strokeCap = Paint.Cap.BUTT
            screenPaint.textAlign = Paint.Align.CENTER
            screenPaint.color = settings.dialerNumberColor

            for (i in 0..59) {
                // The angle is the minute times 6 degrees, in radians.
                val angle = i * 6 * 0.017453292f
                val outerRadius: Float
                val outerX: Float
                val outerY: Float
                // Hour ticks reach in to 0.80 of r, minute ticks only to 0.85, and both start at
                // 0.89.
                if (i % 5 == 0) {
                    outerRadius = r * 0.80f
                    outerX = WidgetUtils.getPointX(angle, outerRadius, cy)
                    outerY = WidgetUtils.getPointY(angle, outerRadius, cy)
                    screenPaint.strokeWidth = longTick
                } else {
                    outerRadius = r * 0.85f
                    outerX = WidgetUtils.getPointX(angle, outerRadius, cy)
                    outerY = WidgetUtils.getPointY(angle, outerRadius, cy)
                    screenPaint.strokeWidth = shortTick
                }
                val innerRadius = r * 0.89f
                val innerX = WidgetUtils.getPointX(angle, innerRadius, cy)
                val innerY = WidgetUtils.getPointY(angle, innerRadius, cy)
                screenCanvas.drawLine(innerX, innerY, outerX, outerY, screenPaint)
            }

            // Rim
            renderer.drawLabels(screenCanvas, screenPaint, r, bmp.height / 2f, context)

            if (settings.isBatteryShow) {
                renderer.drawBadge(
                    bmp.width / 2f - radius * 0.12f / 2f,
                    bmp.height / 2f + r * 0.45f,
                    radius, screenCanvas, screenPaint
                )
            }

            // Center cap
            renderer.drawMainHands(r, bmp.height / 2f, radius, screenCanvas, screenPaint)
        }
    }

    /**
     * Same as the marked style but with a longer hand (0.72); exceptions are swallowed by
     * runCatching.
     */
    fun drawHands(canvas: Canvas?, radius: Int, cx: Float, cy: Float) {
        if (canvas == null) return
        runCatching {
            val calendar = Calendar.getInstance()
            val hPath = android.graphics.Path()
            val tPath = android.graphics.Path()

            // Integer half of radius times 0.72; radius 400 gives a hand length of 144.
            val handLength = (radius / 2) * 0.72f
            val tailLength = (radius / 2) * 0.20f
            val handWidth = (radius / 2) * 0.03f

            val shadowOffsetX = radius * 0.005f
            val shadowOffsetY = radius * 0.008f
            val shadowRadius = radius * 0.003f
            val shadowFilter = EmbossMaskFilter(floatArrayOf(1f, 1f, 1f), 0.25f, 5f, shadowRadius)

            val mtx = Matrix()
            val handPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            handPaint.maskFilter = shadowFilter
            handPaint.color = Color.RED

            // Second hand
            renderer.buildHandPath(hPath, tPath, cx, cy, handLength, handWidth, (radius / 2).toFloat())
            // Reset so that each rotation starts from the identity matrix.
            mtx.reset()
            mtx.postRotate((6 * calendar.get(Calendar.SECOND)).toFloat(), cx, cy)
            hPath.transform(mtx)
            tPath.transform(mtx)
            renderer.drawHandPath(
                canvas, handPaint, hPath, tPath,
                settings.secondColor, Color.TRANSPARENT, false,
                shadowFilter, shadowOffsetX, shadowOffsetY
            )

            // Tail
            if (settings.isTailHandShow) {
                renderer.buildHandPath(hPath, tPath, cx, cy, tailLength, handWidth, (radius / 2).toFloat())
                mtx.reset()
                // Turned by 180 degrees so the tail points opposite the hand.
                mtx.postRotate((6 * calendar.get(Calendar.SECOND) + 180).toFloat(), cx, cy)
                hPath.transform(mtx)
                tPath.transform(mtx)
                renderer.drawHandPath(
                    canvas, handPaint, hPath, tPath,
                    settings.secondColor, Color.TRANSPARENT, false,
                    shadowFilter, shadowOffsetX, shadowOffsetY
                )
            }

            // Hub
            val hubRadius = (radius / 2) * 0.04f
            // The paths still hold the last hand's shape, so they are cleared before the hub
            // circle is added.
            hPath.reset()
            hPath.addCircle(cx, cy, hubRadius, android.graphics.Path.Direction.CW)
            renderer.drawHandPath(
                canvas, handPaint, hPath, tPath,
                settings.secondColor, Color.TRANSPARENT, false,
                shadowFilter, shadowOffsetX, shadowOffsetY
            )
        }
    }
}
