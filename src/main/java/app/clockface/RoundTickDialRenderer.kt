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
import util.TypefaceProvider

class RoundTickDialRenderer(
    val settings: WatchSettings,
    val typefaces: TypefaceProvider,
    val hands: HandDrawer,
) {
    /**
     * Does nothing for a null or recycled bitmap. Errors are caught and dropped.
     */
    fun drawFace(context: Context, bitmap: Bitmap?, size: Int) {
        if (bitmap == null) return
        try {
            val liveBitmap = if (bitmap.isRecycled) null else bitmap
            liveBitmap?.let {
                it.eraseColor(Color.TRANSPARENT)
                val canvas = Canvas(it)
                val paint = Paint()
                paint.isAntiAlias = true
                paint.typeface = typefaces.getTypeface(settings.fontStyle)
                val radius = size / 2.0f
                val centerY = it.height / 2.0f
                hands.drawBackground(radius, centerY, canvas, paint)
                paint.strokeCap = Paint.Cap.SQUARE
                paint.textSize = 0.18f * radius
                paint.textAlign = Paint.Align.CENTER
                paint.color = settings.dialerNumberColor
                for (i in 0 until 60) {
                    // 6 degrees per minute mark, in radians
                    val angle = (i * 6) * 0.017453292f
                    // Hour marks (every fifth) reach 0.83 * radius, slightly deeper than minute marks
                    // at 0.84 * radius, and are drawn three times thicker.
                    val tickEnd = if (i % 5 == 0) (0.83f * radius) else (0.84f * radius)
                    paint.strokeWidth = (if (i % 5 == 0) 0.015f else 0.005f) * size
                    // Each mark runs from distance 0.89 * radius inward to tickEnd; the centre centerY is passed
                    // as both coordinates.
                    canvas.drawLine(WidgetUtils.getPointX(angle, 0.89f * radius, centerY), WidgetUtils.getPointY(angle, 0.89f * radius, centerY), WidgetUtils.getPointX(angle, tickEnd, centerY), WidgetUtils.getPointY(angle, tickEnd, centerY), paint)
                    if (i % 5 == 0 && settings.isShowDialerNumber) {
                        var hour = i / 5
                        // Position 0 is at the top and is labelled 12, not 0.
                        if (hour == 0) hour = 12
                        val numeralX = WidgetUtils.getPointX(angle, 0.7f * radius, centerY)
                        val numeralY = WidgetUtils.getPointY(angle, 0.7f * radius, centerY)
                        // Horizontal nudge for the numerals on the left and right sides
                        val nudge = if (hour == 2) (radius * 1.0f) * 0.018f else if (hour == 3) (radius * 2.0f) * 0.018f else if (hour == 4) (radius * 1.0f) * 0.018f else if (hour == 8) (radius * 1.0f) * -0.018f else if (hour == 9) (radius * 2.0f) * -0.018f else if (hour == 10) (radius * 2.0f) * 0.018f else 0.0f
                        val numeral = WidgetUtils.localizeDigits(settings, hour.toString())
                        val ascent = paint.ascent()
                        // Offsetting by half of (ascent + 0.9 * descent) centres the glyph
                        // vertically on its anchor point rather than on its baseline.
                        canvas.drawText(numeral, numeralX + nudge, numeralY - ((paint.descent() * 0.9f) + ascent) / 2.0f, paint)
                    }
                }
                // The rim and labels, battery badge and main hands are drawn after the ticks, so they sit on top
                // of them.
                hands.drawLabels(canvas, paint, radius, it.height / 2.0f, context)
                if (settings.isBatteryShow) {
                    hands.drawBattery(it.width / 2.0f - (size * 0.12f) / 2.0f, (it.height / 2.0f) + (radius * 0.45f), size, canvas, paint)
                }
                hands.drawMainHands(radius, centerY, size, canvas, paint)
            }
        } catch (e: Throwable) {
            // The failed frame is dropped; the next call draws again.
        }
    }

    /**
     * Draws only the seconds hand, its optional tail and a centre cap. Does nothing for a null
     * canvas, and errors are dropped.
     */
    fun drawHands(canvas: Canvas?, size: Int, centerX: Float, centerY: Float) {
        canvas ?: return
        try {
            val calendar = Calendar.getInstance()
            val handPath = Path()
            val markerPath = Path()
            // size / 2 is integer division, so an odd size loses half a pixel before scaling.
            val tailLength = (size / 2) * 0.2f
            val handWidth = (size / 2) * 0.03f
            val sizeF = size.toFloat()
            val shadowX = sizeF * 0.005f
            val shadowY = sizeF * 0.008f
            val emboss = EmbossMaskFilter(floatArrayOf(1.0f, 1.0f, 1.0f), 0.25f, 5.0f, sizeF * 0.003f)
            val rotation = Matrix()
            val handPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            handPaint.maskFilter = emboss
            // Opaque red (0xFFFF0000); drawHandPath is given settings.secondColor separately.
            handPaint.color = Color.RED
            // Seconds hand, rotated 6 degrees per second
            hands.buildHandPath(handPath, markerPath, centerX, centerY, (size / 2) * 0.78f, handWidth, (size / 2).toFloat())
            rotation.reset()
            rotation.postRotate((calendar.get(Calendar.SECOND) * 6).toFloat(), centerX, centerY)
            handPath.transform(rotation)
            markerPath.transform(rotation)
            hands.drawHandPath(canvas, handPaint, handPath, markerPath, settings.secondColor, 0, false, emboss, shadowX, shadowY)
            if (settings.isTailHandShow) {
                hands.buildHandPath(handPath, markerPath, centerX, centerY, tailLength, handWidth, (size / 2).toFloat())
                rotation.reset()
                // The tail points opposite the hand, 180 degrees further round, and is 0.2 of the
                // radius long.
                rotation.postRotate((calendar.get(Calendar.SECOND) * 6 + 180).toFloat(), centerX, centerY)
                handPath.transform(rotation)
                markerPath.transform(rotation)
                hands.drawHandPath(canvas, handPaint, handPath, markerPath, settings.secondColor, 0, false, emboss, shadowX, shadowY)
            }
            val capRadius = (size / 2) * 0.02f * 2.0f
            // The path is reset so the cap circle is not added to the tail or hand geometry.
            handPath.reset()
            handPath.addCircle(centerX, centerY, capRadius, Path.Direction.CW)
            hands.drawHandPath(canvas, handPaint, handPath, markerPath, settings.secondColor, 0, false, emboss, shadowX, shadowY)
        } catch (th: Throwable) {
            // The failed frame is dropped; the next call draws again.
        }
    }
}
