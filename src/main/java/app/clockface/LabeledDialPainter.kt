/*
 * Draws a dial of sixty ticks with optional Roman hour labels into a bitmap, and paints the second
 * hand, an optional tail and a hub onto a canvas. drawDial clears the bitmap and has HandDrawer
 * draw the background. It then draws the ticks and labels itself and hands the rim labels, battery
 * and main hands to HandDrawer in that order, so later items cover earlier ones. drawHands builds
 * each shape with buildHandPath, rotates it to the current second and passes it to drawHandPath.
 * Both methods catch errors with runCatching and do not rethrow them.
 */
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
    val hands: HandDrawer
) {

    fun drawDial(context: Context, bitmap: Bitmap?, size: Int) {
        if (bitmap == null) return
        // A recycled bitmap ends the method through return@runCatching. The transparent erase
        // removes whatever an earlier drawing left.
        runCatching {
            val liveBitmap = if (bitmap.isRecycled) null else bitmap
            if (liveBitmap == null) return@runCatching
            liveBitmap.eraseColor(Color.TRANSPARENT)
            val screenCanvas = Canvas(liveBitmap)
            val screenPaint = Paint()
            screenPaint.isAntiAlias = true

            // radius, half the size, is the first argument to drawBackground, drawLabels and
            // drawMainHands. Half the bitmap height is the second.
            val radius = size / 2f
            // Integer division: size 400 gives hour ticks 5 pixels wide and minute ticks 2.
            val longTick = (size / 75).toFloat()
            val shortTick = (size / 175).toFloat()
            val cy = liveBitmap.height / 2f

            hands.drawBackground(radius, cy, screenCanvas, screenPaint)

            screenPaint.strokeCap = Paint.Cap.ROUND
            // The label text size is 0.15 of radius, 30 for size 400.
            screenPaint.textSize = radius * 0.15f
            screenPaint.textAlign = Paint.Align.CENTER
            screenPaint.color = settings.dialerNumberColor

            val showNumbers = settings.isShowDialerNumber

            // There are sixty positions six degrees apart, and the constant converts degrees to
            // radians. cy is passed as the center to both getPointX and getPointY.
            for (i in 0..59) {
                val angle = i * 6 * 0.017453292f
                val endRadius: Float
                val endX: Float
                val endY: Float
                // Hour ticks run from 0.89 to 0.83 of radius, minute ticks only to 0.84.
                if (i % 5 == 0) {
                    endRadius = radius * 0.83f
                    endX = WidgetUtils.getPointX(angle, endRadius, cy)
                    endY = WidgetUtils.getPointY(angle, endRadius, cy)
                    screenPaint.strokeWidth = longTick
                } else {
                    endRadius = radius * 0.84f
                    endX = WidgetUtils.getPointX(angle, endRadius, cy)
                    endY = WidgetUtils.getPointY(angle, endRadius, cy)
                    screenPaint.strokeWidth = shortTick
                }
                val startRadius = radius * 0.89f
                val startX = WidgetUtils.getPointX(angle, startRadius, cy)
                val startY = WidgetUtils.getPointY(angle, startRadius, cy)
                screenCanvas.drawLine(startX, startY, endX, endY, screenPaint)

                // On every fifth tick, hour i/5 is labeled, with 0 shown as 12. The number is
                // passed to toRomanNumerals as a string.
                if (i % 5 == 0 && showNumbers) {
                    var hour = (i / 5)
                    if (hour == 0) hour = 12
                    // Hour 10 is placed slightly nearer the center: 140 instead of 141.8 px for
                    // radius 200.
                    val labelRadius = if (hour == 10) radius * 0.70f else radius * 0.709f
                    val numX = WidgetUtils.getPointX(angle, labelRadius, cy)
                    val numY = WidgetUtils.getPointY(angle, labelRadius, cy)
                    val label = WidgetUtils.toRomanNumerals(hour.toString())
                    // Since ascent is negative, subtracting half of ascent plus 0.9 descent lowers
                    // the baseline, roughly centering the label on its point.
                    screenCanvas.drawText(label, numX, numY - (screenPaint.ascent() + screenPaint.descent() * 0.9f) / 2f, screenPaint)
                }
            }

            // Rim
            hands.drawLabels(screenCanvas, screenPaint, radius, liveBitmap.height / 2f, context)

            if (settings.isBatteryShow) {
                hands.drawBattery(
                    liveBitmap.width / 2f - size * 0.12f / 2f,
                    liveBitmap.height / 2f + radius * 0.45f,
                    size, screenCanvas, screenPaint
                )
            }

            // Center cap
            hands.drawMainHands(radius, liveBitmap.height / 2f, size, screenCanvas, screenPaint)
        }
    }

    /** Draws the second hand, its optional tail and the center hub. */
    fun drawHands(canvas: Canvas?, size: Int, cx: Float, cy: Float) {
        // A null canvas returns before any work, and runCatching swallows any later drawing error.
        if (canvas == null) return
        runCatching {
            // One Calendar read serves both the hand and the tail, so the tail is always exactly
            // 180 degrees from the hand.
            val calendar = Calendar.getInstance()
            val handPath = Path()
            val markerPath = Path()

            // The longest hand of these styles: size 400 gives 156.
            val handLength = (size / 2) * 0.78f
            // For size 400 the tail is 40 long and 6 wide, the shadow offsets are 2 and 3.2, and
            // the emboss blur is 1.2.
            val tailLength = (size / 2) * 0.20f
            val handWidth = (size / 2) * 0.03f

            val shadowOffsetX = size * 0.005f
            val shadowOffsetY = size * 0.008f
            val shadowRadius = size * 0.003f
            val shadowFilter = EmbossMaskFilter(floatArrayOf(1f, 1f, 1f), 0.25f, 5f, shadowRadius)

            val mtx = Matrix()
            val handPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            handPaint.maskFilter = shadowFilter
            handPaint.color = Color.RED

            // Second hand
            hands.buildHandPath(handPath, markerPath, cx, cy, handLength, handWidth, (size / 2).toFloat())
            // The matrix is reset before each rotation so the rotations do not stack. Each second
            // turns the path 6 degrees about (cx, cy), so second 15 gives 90.
            mtx.reset()
            mtx.postRotate((6 * calendar.get(Calendar.SECOND)).toFloat(), cx, cy)
            handPath.transform(mtx)
            markerPath.transform(mtx)
            hands.drawHandPath(
                canvas, handPaint, handPath, markerPath,
                settings.secondColor, Color.TRANSPARENT, false,
                shadowFilter, shadowOffsetX, shadowOffsetY
            )

            // Tail
            if (settings.isTailHandShow) {
                // buildHandPath refills the same two paths, so the second hand must already be
                // drawn before this call.
                hands.buildHandPath(handPath, markerPath, cx, cy, tailLength, handWidth, (size / 2).toFloat())
                mtx.reset()
                mtx.postRotate((6 * calendar.get(Calendar.SECOND) + 180).toFloat(), cx, cy)
                handPath.transform(mtx)
                markerPath.transform(mtx)
                hands.drawHandPath(
                    canvas, handPaint, handPath, markerPath,
                    settings.secondColor, Color.TRANSPARENT, false,
                    shadowFilter, shadowOffsetX, shadowOffsetY
                )
            }

            // Hub
            val hubRadius = (size / 2) * 0.04f
            // The hub reuses handPath after a reset and is drawn last, covering the inner ends of
            // the hands.
            handPath.reset()
            handPath.addCircle(cx, cy, hubRadius, Path.Direction.CW)
            hands.drawHandPath(
                canvas, handPaint, handPath, markerPath,
                settings.secondColor, Color.TRANSPARENT, false,
                shadowFilter, shadowOffsetX, shadowOffsetY
            )
        }
    }
}
