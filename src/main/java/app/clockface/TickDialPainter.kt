/*
 * Paints a numberless dial of sixty tick marks into a bitmap, and a second hand with an optional
 * tail and a hub onto a canvas. drawDial clears the bitmap and has HandDrawer draw the background.
 * It then draws the ticks and hands the rim labels, battery and main hands to HandDrawer in that
 * order, so each covers the previous one. drawHands rotates paths built by HandDrawer to the
 * current second and draws them through drawHandPath. Both methods catch drawing errors with
 * runCatching and do not rethrow them.
 */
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
    val hands: HandDrawer
) {

    fun drawDial(context: Context, bitmap: Bitmap?, size: Int) {
        if (bitmap == null) return
        runCatching {
            // A recycled bitmap ends the method through return@runCatching. The erase to
            // transparent clears what an earlier drawing left.
            val liveBitmap = if (bitmap.isRecycled) null else bitmap
            if (liveBitmap == null) return@runCatching
            liveBitmap.eraseColor(Color.TRANSPARENT)
            val screenCanvas = Canvas(liveBitmap)
            val screenPaint = Paint()
            screenPaint.isAntiAlias = true
            // The typeface is set on the shared paint before drawBackground and drawLabels receive
            // that paint.
            screenPaint.typeface = typefaces.getTypeface(settings.fontStyle)

            // radius is half of size and is used as the center x; for size 400, radius is 200.
            val radius = size / 2f
            // The hour tick is twice as wide as the minute tick: 6 versus 3 pixels when radius is 200.
            val longTick = radius * 0.03f
            val shortTick = radius * 0.015f
            // The vertical center comes from the bitmap height, and it is passed as the center to
            // both getPointX and getPointY.
            val cy = liveBitmap.height / 2f

            hands.drawBackground(radius, cy, screenCanvas, screenPaint)

            // Butt caps end each stroke exactly at its endpoints, so a tick's length equals the
            // radius difference. Round caps would add half the stroke width at each end.
            screenPaint.strokeCap = Paint.Cap.BUTT
            screenPaint.textAlign = Paint.Align.CENTER
            screenPaint.color = settings.dialerNumberColor

            for (i in 0..59) {
                // The sixty ticks are six degrees apart, and the constant converts degrees to
                // radians.
                val angle = i * 6 * 0.017453292f
                val endRadius: Float
                val endX: Float
                val endY: Float
                // Hour ticks reach in to 0.80 of radius, minute ticks only to 0.85, and both start at
                // 0.89.
                if (i % 5 == 0) {
                    // For radius 200, an hour tick runs from 178 to 160 (18 px) and a minute tick
                    // from 178 to 170 (8 px).
                    endRadius = radius * 0.80f
                    endX = WidgetUtils.getPointX(angle, endRadius, cy)
                    endY = WidgetUtils.getPointY(angle, endRadius, cy)
                    screenPaint.strokeWidth = longTick
                } else {
                    endRadius = radius * 0.85f
                    endX = WidgetUtils.getPointX(angle, endRadius, cy)
                    endY = WidgetUtils.getPointY(angle, endRadius, cy)
                    screenPaint.strokeWidth = shortTick
                }
                val startRadius = radius * 0.89f
                val startX = WidgetUtils.getPointX(angle, startRadius, cy)
                val startY = WidgetUtils.getPointY(angle, startRadius, cy)
                screenCanvas.drawLine(startX, startY, endX, endY, screenPaint)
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

    fun drawHands(canvas: Canvas?, size: Int, cx: Float, cy: Float) {
        if (canvas == null) return
        // runCatching swallows any drawing error after the null check.
        runCatching {
            // A single Calendar read drives both the hand and the tail, which keeps them 180
            // degrees apart.
            val calendar = Calendar.getInstance()
            val handPath = android.graphics.Path()
            val markerPath = android.graphics.Path()

            // Integer half of size times 0.72; size 400 gives a hand length of 144.
            val handLength = (size / 2) * 0.72f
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
            // The matrix is reset before each rotation so the angles do not accumulate. Each
            // second adds 6 degrees about (cx, cy).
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
                // The same two paths are rebuilt for the tail, so the second hand has to be drawn
                // before this call.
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
            // handPath is cleared and given a hub circle of 0.04 of the half-size, 8 px for size
            // 400. It is drawn last, over the inner ends of the hands.
            handPath.reset()
            handPath.addCircle(cx, cy, hubRadius, android.graphics.Path.Direction.CW)
            hands.drawHandPath(
                canvas, handPaint, handPath, markerPath,
                settings.secondColor, Color.TRANSPARENT, false,
                shadowFilter, shadowOffsetX, shadowOffsetY
            )
        }
    }
}
