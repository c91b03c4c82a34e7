package app.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.EmbossMaskFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import app.callbacks.WidgetUtils
import config.WatchSettings
import java.util.Calendar

/**
 * Draws the labeled dial style — minute ticks with optional labels
 * on the hour positions.
 */
class LabeledDialPainter(
    val settings: WatchSettings,
    val renderer: HandDrawer
) {

    /**
     * Draws the labeled dial; null or recycled bitmaps are skipped, and errors are swallowed.
     */
    fun drawDial(context: Context, wallpaperBitmap: Bitmap?, radius: Int) {
        if (wallpaperBitmap == null) return
        runCatching {
            val bmp = if (wallpaperBitmap.isRecycled) null else wallpaperBitmap
            if (bmp == null) return@runCatching
            bmp.eraseColor(Color.TRANSPARENT)
            val screenCanvas = Canvas(bmp)
            val screenPaint = Paint()
            screenPaint.isAntiAlias = true

            val r = radius / 2f
            // Integer division: radius 400 gives hour ticks 5 pixels wide and minute ticks 2.
            val longTick = (radius / 75).toFloat()
            val shortTick = (radius / 175).toFloat()
            val cy = bmp.height / 2f

            renderer.drawBackground(r, cy, screenCanvas, screenPaint)

            screenPaint.strokeCap = Paint.Cap.ROUND
            screenPaint.textSize = r * 0.15f
            screenPaint.textAlign = Paint.Align.CENTER
            screenPaint.color = settings.dialerNumberColor

            val showNumbers = settings.isShowDialerNumber

            for (i in 0..59) {
                val angle = i * 6 * 0.017453292f
                val outerRadius: Float
                val outerX: Float
                val outerY: Float
                // Hour ticks run from 0.89 to 0.83 of r, minute ticks only to 0.84.
                if (i % 5 == 0) {
                    outerRadius = r * 0.83f
                    outerX = WidgetUtils.getPointX(angle, outerRadius, cy)
                    outerY = WidgetUtils.getPointY(angle, outerRadius, cy)
                    screenPaint.strokeWidth = longTick
                } else {
                    outerRadius = r * 0.84f
                    outerX = WidgetUtils.getPointX(angle, outerRadius, cy)
                    outerY = WidgetUtils.getPointY(angle, outerRadius, cy)
                    screenPaint.strokeWidth = shortTick
                }
                val innerRadius = r * 0.89f
                val innerX = WidgetUtils.getPointX(angle, innerRadius, cy)
                val innerY = WidgetUtils.getPointY(angle, innerRadius, cy)
                screenCanvas.drawLine(innerX, innerY, outerX, outerY, screenPaint)

                if (i % 5 == 0 && showNumbers) {
                    var hour = (i / 5)
                    if (hour == 0) hour = 12
                    // The label for 10 sits slightly farther in than the others.
                    val labelRadius = if (hour == 10) r * 0.70f else r * 0.709f
                    val numX = WidgetUtils.getPointX(angle, labelRadius, cy)
                    val numY = WidgetUtils.getPointY(angle, labelRadius, cy)
                    // Hour labels are shown through toRomanNumerals; index 0 becomes 12.
                    val display = WidgetUtils.toRomanNumerals(hour.toString() ?: "")
                    screenCanvas.drawText(display, numX, numY - (screenPaint.ascent() + screenPaint.descent() * 0.9f) / 2f, screenPaint)
                }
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

    /** Draws the second hand, its optional tail and the center hub. */
    fun drawHands(canvas: Canvas?, radius: Int, cx: Float, cy: Float) {
        if (canvas == null) return
        runCatching {
            val calendar = Calendar.getInstance()
            val hPath = Path()
            val tPath = Path()

            // The longest hand of these styles: radius 400 gives 156.
            val handLength = (radius / 2) * 0.78f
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
            // Reset so the rotations do not accumulate.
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
                // The added 180 degrees points the tail opposite the hand.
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
            // Clears the hand path so the hub is drawn as a plain circle.
            hPath.reset()
            hPath.addCircle(cx, cy, hubRadius, Path.Direction.CW)
            renderer.drawHandPath(
                canvas, handPaint, hPath, tPath,
                settings.secondColor, Color.TRANSPARENT, false,
                shadowFilter, shadowOffsetX, shadowOffsetY
            )
        }
    }
}
