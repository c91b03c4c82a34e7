/*
 * Renders a clock face with line ticks and optional numerals into a caller-supplied bitmap, and
 * draws the second hand onto a separate canvas. drawFace clears the bitmap, has HandDrawer paint
 * the backdrop, then strokes 60 ticks and up to 12 numerals with one paint. That same paint, still
 * holding the last stroke width, colour and text settings, goes to HandDrawer for labels, battery
 * and main hands, drawn last. drawHands creates its own paint and rotates HandDrawer's hand paths
 * to the current second. Both methods catch and drop any exception.
 */
package app.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.EmbossMaskFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import app.callbacks.WidgetUtils.getPointX
import app.callbacks.WidgetUtils.getPointY
import app.callbacks.WidgetUtils.localizeDigits
import util.TypefaceProvider
import config.WatchSettings
import java.util.Calendar

/**
 * Keeps no state of its own beyond the constructor arguments, so settings are read afresh on every
 * draw.
 */
class TickFaceRenderer(
    val settings: WatchSettings,
    val typefaces: TypefaceProvider,
    val hands: HandDrawer,
) {
    fun drawFace(context: Context, bitmap: Bitmap?, width: Int) {
        val s = settings
        runCatching {
            // This return inside the inline runCatching exits drawFace when the bitmap is null or
            // recycled.
            val liveBitmap = bitmap?.takeIf { !it.isRecycled } ?: return
            liveBitmap.eraseColor(android.graphics.Color.TRANSPARENT)
            val canvas = Canvas(liveBitmap)

            val paint = Paint().apply {
                isAntiAlias = true
                typeface = typefaces.getTypeface(s.fontStyle)
            }

            val radius = width / 2f
            val centerX = radius
            val centerY = liveBitmap.height / 2f
            // The backdrop goes down first so every tick and numeral is drawn over it.
            hands.drawBackground(centerX, centerY, canvas, paint)
            // Minute ticks
            paint.strokeCap = Paint.Cap.ROUND
            paint.textSize = radius * 0.18f
            paint.textAlign = Paint.Align.CENTER
            paint.color = s.dialerNumberColor
            val showNumerals = s.isShowDialerNumber
            for (i in 0 until 60) {
                val angle  = i * 6 * 0.017453292f
                val startR = radius * 0.89f
                // Hour ticks run from 0.89 to 0.83 of the radius and are width × 0.015 wide.
                // Minute ticks end at 0.84 and are width × 0.005 wide. For width 400 that is 12 px
                // by 6 px against 10 px by 2 px, with no integer truncation of the widths.
                val endR   = if (i % 5 == 0) radius * 0.83f else radius * 0.84f
                paint.strokeWidth = if (i % 5 == 0) width * 0.015f else width * 0.005f
                canvas.drawLine(getPointX(angle, startR, centerY), getPointY(angle, startR, centerY), getPointX(angle, endR, centerY), getPointY(angle, endR, centerY), paint)
                if (i % 5 == 0 && showNumerals) {
                    // i/5 gives the hour, with 0 mapped to 12, so i = 50 shows 10.
                    val position = i / 5
                    val hour = if (position == 0) 12 else position
                    val digitR = radius * 0.7f
                    var numeralX = getPointX(angle, digitR, centerY)
                    val numeralY = getPointY(angle, digitR, centerY)
                    val nudge = radius * 0.018f
                    // With radius 200 the nudge is 3.6 px, so 3 and 10 move 7.2 px right, 2 and 4
                    // move 3.6 px right, 9 moves 7.2 px left and 8 moves 3.6 px left.
                    when (hour) {
                        10 -> numeralX += 2 * nudge
                        3  -> numeralX += 2 * nudge
                        2  -> numeralX += nudge
                        4  -> numeralX += nudge
                        9  -> numeralX -= 2 * nudge
                        8  -> numeralX -= nudge
                    }
                    // Vertically centre the numeral on its anchor point
                    val textBaselineY = numeralY - (paint.descent() * 0.9f + paint.ascent()) / 2f
                    canvas.drawText(localizeDigits(s, hour.toString()), numeralX, textBaselineY, paint)
                }
            }
            // The paint passed here still holds the tick colour and text size set above.
            hands.drawLabels(canvas, paint, radius, liveBitmap.height / 2.0f, context)
            // Centres a badge 12% of width wide below the middle. With width 400 its left edge is
            // at liveBitmap.width/2 - 24 and its top is at 90 px below centre.
            if (s.isBatteryShow) hands.drawBattery(liveBitmap.width / 2.0f - (width * 0.12f / 2f), liveBitmap.height / 2.0f + radius * 0.45f, width, canvas, paint)
            // The main hands come last so they overlay ticks, numerals, labels and battery.
            hands.drawMainHands(radius, liveBitmap.height / 2.0f, width, canvas, paint)

        }
    }

    /** Draws the second hand for the current time, with its optional tail and the centre cap. */
    fun drawHands(canvas: Canvas?, width: Int, cx: Float, cy: Float) {
        val s = settings
        if (canvas == null) return
        runCatching {
            val now = Calendar.getInstance()
            // Only whole seconds are read, so the hand advances in 6° steps.
            val sec = now.get(Calendar.SECOND)
            val handPath = Path(); val markerPath = Path()
            // width / 2 is integer division, so width 401 uses 200, giving a 156 px main hand and
            // a 40 px tail.
            val mainLen = (width / 2) * 0.78f; val tailLen = (width / 2) * 0.2f
            val handWidth = (width / 2) * 0.03f; val shadowX = width * 0.005f; val shadowY = width * 0.008f
            val emboss = EmbossMaskFilter(floatArrayOf(1f,1f,1f), 0.25f, 5f, width*0.003f)
            val rotation = Matrix(); val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { maskFilter = emboss; color = android.graphics.Color.RED }
            hands.buildHandPath(handPath, markerPath, cx, cy, mainLen, handWidth, (width / 2).toFloat())
            rotation.reset(); rotation.postRotate((sec*6).toFloat(), cx, cy); handPath.transform(rotation); markerPath.transform(rotation)
            hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
            if (s.isTailHandShow) {
                hands.buildHandPath(handPath, markerPath, cx, cy, tailLen, handWidth, (width / 2).toFloat())
                // Adding 30 seconds turns the tail 180° from the main hand: at 20 s the hand is at
                // 120° and the tail at 300°.
                rotation.reset(); rotation.postRotate(((sec+30)*6).toFloat(), cx, cy); handPath.transform(rotation); markerPath.transform(rotation)
                hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
            }
            val capRadius = (width / 2) * 0.04f
            // The cap circle, 0.04 × (width / 2) in radius, is drawn last so it covers where the
            // hand and tail meet.
            handPath.reset(); handPath.addCircle(cx, cy, capRadius, Path.Direction.CW)
            hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
        }
    }
}
