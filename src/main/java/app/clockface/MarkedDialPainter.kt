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
 * Draws the classic "marked" dial style — tick marks, optional minute and hour
 * numbers, and a second hand with a small center hub.
 */
class MarkedDialPainter(
    val settings: WatchSettings,
    val typefaces: TypefaceProvider,
    val hands: HandDrawer
) {

    /**
     * Draws the static dial into the given bitmap; nothing is drawn when the bitmap is null or
     * recycled, and any failure while drawing is swallowed by runCatching.
     */
    fun drawDial(context: Context, bitmap: Bitmap?, size: Int) {
        if (bitmap == null) return
        runCatching {
            val liveBitmap = if (bitmap.isRecycled) null else bitmap
            if (liveBitmap == null) return@runCatching
            // Clears the previous frame so the dial is redrawn from a fully transparent bitmap.
            liveBitmap.eraseColor(Color.TRANSPARENT)
            val screenCanvas = Canvas(liveBitmap)
            val screenPaint = Paint()
            screenPaint.isAntiAlias = true

            // The center x is half of size, so size here is the full dial width; for size
            // 400 the center x is 200.
            val cx = size / 2f
            // The vertical center comes from the bitmap height, not from size, so the dial stays
            // centered in a taller bitmap.
            val cy = liveBitmap.height / 2f

            hands.drawBackground(cx, cy, screenCanvas, screenPaint)

            screenPaint.strokeCap = Paint.Cap.ROUND
            screenPaint.textAlign = Paint.Align.CENTER
            screenPaint.typeface = typefaces.getTypeface(settings.fontStyle)
            screenPaint.color = settings.dialerNumberColor

            for (i in 0..59) {
                // Each minute is 6 degrees, converted to radians by multiplying by pi/180; minute
                // 15 gives 90 degrees, about 1.571 radians.
                val angle = i * 6 * 0.017453292f
                val endRadius: Float
                val endX: Float
                val endY: Float
                // Every fifth tick marks an hour and is drawn thicker; its inner end is set
                // slightly nearer the center (0.76 instead of 0.77) so it reads a little longer.
                if (i % 5 == 0) {
                    endRadius = cx * 0.76f
                    endX = WidgetUtils.getPointX(angle, endRadius, cy)
                    endY = WidgetUtils.getPointY(angle, endRadius, cy)
                    // Stroke width follows size, so the ticks scale with the dial size.
                    screenPaint.strokeWidth = size * 0.015f
                } else {
                    val shortEnd = cx * 0.77f
                    endX = WidgetUtils.getPointX(angle, shortEnd, cy)
                    endY = WidgetUtils.getPointY(angle, shortEnd, cy)
                    screenPaint.strokeWidth = size * 0.005f
                    endRadius = shortEnd
                }
                // All ticks start on the same circle at 0.81 of the center x and run inward to
                // their end point.
                val startRadius = cx * 0.81f
                val startX = WidgetUtils.getPointX(angle, startRadius, cy)
                val startY = WidgetUtils.getPointY(angle, startRadius, cy)
                screenCanvas.drawLine(startX, startY, endX, endY, screenPaint)

                if (i % 5 == 0 && settings.isShowDialerNumber) {
                    val numX = WidgetUtils.getPointX(angle, cx * 0.66f, cy)
                    val numY = WidgetUtils.getPointY(angle, cx * 0.66f, cy)

                    // Draw the minute number (00, 5, 10, ...)
                    screenPaint.textSize = cx * 0.14f
                    // Minute zero is written as 00 instead of 0 so it matches the two-digit look
                    // of the other labels.
                    val minuteLabel = if (i == 0) "00" else i.toString()
                    screenCanvas.drawText(
                        WidgetUtils.localizeDigits(settings, minuteLabel),
                        numX, numY - (screenPaint.ascent() + screenPaint.descent() * 0.9f) / 2f,
                        screenPaint
                    )

                    // Draw the 12-hour number (12, 1, 2, ...) further out
                    screenPaint.textSize = cx * 0.10f
                    // Hour positions come from the minute index; index 0 maps to 12 instead of 0.
                    var hourLabel = i / 5
                    if (hourLabel == 0) hourLabel = 12
                    val hrX = WidgetUtils.getPointX(angle, cx * 0.93f, cy)
                    val hrY = WidgetUtils.getPointY(angle, cx * 0.93f, cy)
                    screenCanvas.drawText(
                        WidgetUtils.localizeDigits(settings, hourLabel.toString()),
                        hrX, hrY - (screenPaint.ascent() + screenPaint.descent() * 0.9f) / 2f,
                        screenPaint
                    )
                }
            }

            // The rim is drawn after the ticks and numbers so that it lies on top of them.
            hands.drawLabels(screenCanvas, screenPaint, cx, liveBitmap.height / 2f, context)

            if (settings.isBatteryShow) {
                hands.drawBattery(
                    liveBitmap.width / 2f - size * 0.12f / 2f,
                    liveBitmap.height / 2f + cx * 0.45f,
                    size, screenCanvas, screenPaint
                )
            }

            // The center cap is drawn last so it covers the inner ends of everything under it.
            hands.drawMainHands(cx, liveBitmap.height / 2f, size, screenCanvas, screenPaint)
        }
    }

    /**
     * Draws the second hand, its optional tail and the center hub for the current second; nothing
     * is drawn when the canvas is null, and exceptions are ignored.
     */
    fun drawHands(canvas: Canvas?, size: Int, cx: Float, cy: Float) {
        if (canvas == null) return
        try {
            val calendar = Calendar.getInstance()
            val handPath = android.graphics.Path()
            val markerPath = android.graphics.Path()

            // Uses integer division first, so an odd size loses its half: size 401 gives 200 *
            // 0.7 = 140.
            val handLength = (size / 2) * 0.7f
            val tailLength = (size / 2) * 0.20f
            val handWidth = (size / 2) * 0.03f

            val shadowOffsetX = size * 0.005f
            val shadowOffsetY = size * 0.008f
            val shadowRadius = size * 0.003f
            // The same emboss filter is used both on the paint and as the shadow passed to
            // drawHandPath.
            val shadowFilter = EmbossMaskFilter(floatArrayOf(1f, 1f, 1f), 0.25f, 5f, shadowRadius)

            val mtx = Matrix()
            val handPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            handPaint.maskFilter = shadowFilter
            handPaint.color = Color.RED

            // Second hand
            hands.buildHandPath(handPath, markerPath, cx, cy, handLength, handWidth, (size / 2).toFloat())
            // The matrix is reset before each rotation so the tail's rotation does not stack on
            // the hand's.
            mtx.reset()
            // 6 degrees per second, pivoting on the given center; 30 seconds gives 180 degrees.
            mtx.postRotate((6 * calendar.get(Calendar.SECOND)).toFloat(), cx, cy)
            handPath.transform(mtx)
            markerPath.transform(mtx)
            hands.drawHandPath(
                canvas, handPaint, handPath, markerPath,
                settings.secondColor, Color.TRANSPARENT, false,
                shadowFilter, shadowOffsetX, shadowOffsetY
            )

            // Tail (opposite side of second hand)
            if (settings.isTailHandShow) {
                // buildHandPath reuses the same paths, so the tail is built over the second hand's
                // geometry after that hand has been drawn.
                hands.buildHandPath(handPath, markerPath, cx, cy, tailLength, handWidth, (size / 2).toFloat())
                mtx.reset()
                // Adding 180 degrees points the tail exactly opposite the second hand.
                mtx.postRotate((6 * calendar.get(Calendar.SECOND) + 180).toFloat(), cx, cy)
                handPath.transform(mtx)
                markerPath.transform(mtx)
                hands.drawHandPath(
                    canvas, handPaint, handPath, markerPath,
                    settings.secondColor, Color.TRANSPARENT, false,
                    shadowFilter, shadowOffsetX, shadowOffsetY
                )
            }

            // Center hub on top
            val hubRadius = (size / 2) * 0.04f
            // Reset clears the transformed hand shape, so the hub is a plain circle at the center.
            handPath.reset()
            handPath.addCircle(cx, cy, hubRadius, android.graphics.Path.Direction.CW)
            hands.drawHandPath(
                canvas, handPaint, handPath, markerPath,
                settings.secondColor, Color.TRANSPARENT, false,
                shadowFilter, shadowOffsetX, shadowOffsetY
            )
        } catch (e: Exception) {
            // Drawing errors are ignored
        }
    }
}
