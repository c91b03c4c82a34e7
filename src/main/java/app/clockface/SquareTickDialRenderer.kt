/*
 * Draws an analog face into a bitmap whose 60 marks are small squares rather than lines, with hour
 * numerals inside them, then hands the labels, battery badge and main hands to HandDrawer.
 * drawFace sets up one Paint and passes it through every HandDrawer call, so settings made on it
 * earlier carry forward. drawHands separately paints the seconds hand, an optional tail and a
 * centre cap onto a caller's canvas, using the current second. The two methods share only the
 * constructor's settings and hands.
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
import android.graphics.Rect
import app.callbacks.WidgetUtils
import config.WatchSettings
import java.util.Calendar
import util.TypefaceProvider

class SquareTickDialRenderer(
    val settings: WatchSettings,
    val typefaces: TypefaceProvider,
    val hands: HandDrawer,
) {
    /**
     * Does nothing for a null or recycled bitmap. Errors are caught and dropped.
     */
    fun drawFace(context: Context, bitmap: Bitmap?, size: Int) {
        // A null bitmap returns before the try, and a recycled one is turned into null, so the let
        // block below does nothing.
        if (bitmap == null) return
        try {
            val liveBitmap = if (bitmap.isRecycled) null else bitmap
            liveBitmap?.let {
                // Erasing to transparent first stops the previous frame from showing through.
                it.eraseColor(Color.TRANSPARENT)
                val canvas = Canvas(it)
                val paint = Paint()
                paint.isAntiAlias = true
                paint.typeface = typefaces.getTypeface(settings.fontStyle)
                val radius = size / 2.0f
                val centerY = it.height / 2.0f
                // The background goes first, so the squares and numerals land on top of it.
                hands.drawBackground(radius, centerY, canvas, paint)
                paint.strokeCap = Paint.Cap.ROUND
                // The text size and colour set here stay on the paint for every numeral in the
                // loop, and the squares are filled in the same colour.
                paint.textSize = 0.18f * radius
                paint.textAlign = Paint.Align.CENTER
                paint.color = settings.dialerNumberColor
                for (i in 0 until 60) {
                    // 6 degrees per minute mark, in radians
                    val angle = (i * 6) * 0.017453292f
                    // Every mark, hour or minute, is centred on the same circle at 0.89 * radius,
                    // so only its size tells them apart.
                    val markRadius = radius * 0.89f
                    val markX = WidgetUtils.getPointX(angle, markRadius, centerY)
                    val markY = WidgetUtils.getPointY(angle, markRadius, centerY)
                    // Each mark is a square of half-side halfSide centred at distance 0.89 * radius. Hour marks
                    // are twice as large, e.g. 4 px against 2 px when radius is 200.
                    val halfSide = (if (i % 5 == 0) 0.02f else 0.01f) * radius
                    // toInt truncates each edge toward zero, so a square can lose up to a pixel on
                    // a side, and marks may differ by a pixel from one angle to another.
                    canvas.drawRect(Rect((markX - halfSide).toInt(), (markY - halfSide).toInt(), (markX + halfSide).toInt(), (markY + halfSide).toInt()), paint)
                    if (i % 5 == 0 && settings.isShowDialerNumber) {
                        var hour = i / 5
                        // Mark 0 is labelled 12, not 0.
                        if (hour == 0) hour = 12
                        val numeralRadius = radius * 0.7f
                        // This is a var because the when below may shift it; the y coordinate is
                        // never adjusted.
                        var numeralX: Float = WidgetUtils.getPointX(angle, numeralRadius, centerY)
                        val numeralY = WidgetUtils.getPointY(angle, numeralRadius, centerY)
                        // Horizontal nudge for the numerals on the left and right sides
                        when (hour) {
                            // Numerals 2 and 4 move 0.018 * radius right and 3 moves twice that;
                            // with radius 200 that is 3.6 px and 7.2 px.
                            2 -> numeralX += (radius * 1.0f) * 0.018f
                            3 -> numeralX += (radius * 2.0f) * 0.018f
                            4 -> numeralX += (radius * 1.0f) * 0.018f
                            // 8 and 9 move left by the same amounts, while 10 moves 7.2 px right;
                            // hours not listed keep their position.
                            8 -> numeralX -= (radius * 1.0f) * 0.018f
                            9 -> numeralX -= (radius * 2.0f) * 0.018f
                            10 -> numeralX += (radius * 2.0f) * 0.018f
                        }
                        val numeral = WidgetUtils.localizeDigits(settings, hour.toString())
                        val ascent = paint.ascent()
                        // Ascent is negative, so subtracting (0.9 * descent + ascent) / 2 lowers
                        // the baseline by roughly half the text height to centre the numeral on
                        // its point; ascent -18 and descent 5 give 6.75 px down.
                        canvas.drawText(numeral, numeralX, numeralY - ((paint.descent() * 0.9f) + ascent) / 2.0f, paint)
                    }
                }
                // The rim and labels, battery badge and main hands are drawn after the ticks, so they cover
                // them.
                hands.drawLabels(canvas, paint, radius, it.height / 2.0f, context)
                if (settings.isBatteryShow) {
                    // The badge is placed 0.06 * size left of the horizontal centre and 0.45 *
                    // radius below the vertical centre, which is 24 px and 90 px at size 400.
                    hands.drawBattery(it.width / 2.0f - (size * 0.12f) / 2.0f, (it.height / 2.0f) + (radius * 0.45f), size, canvas, paint)
                }
                // Main hands are drawn last, over everything else on the face.
                hands.drawMainHands(radius, centerY, size, canvas, paint)
            }
        } catch (th: Throwable) {
            // The failed frame is dropped; the next call draws again.
        }
    }

    /**
     * Paints the seconds hand, optional tail and centre cap onto the caller's canvas; a null
     * canvas returns at once, and only Exception is caught, so an Error still escapes.
     */
    fun drawHands(canvas: Canvas?, size: Int, centerX: Float, centerY: Float) {
        if (canvas == null) return
        try {
            // Reading the time once keeps the hand and the tail at the same second.
            val calendar = Calendar.getInstance()
            val handPath = Path()
            val markerPath = Path()
            // (size / 2) uses integer division, so odd sizes round down; size 401 gives 200, a
            // tail of 40 px, a hand width of 6 px and a hand length of 156 px.
            val tailLength = (size / 2) * 0.20f
            val handWidth = (size / 2) * 0.03f
            val sizeF = size * 1F
            val shadowX = sizeF * 0.005f
            val shadowY = sizeF * 0.008f
            // The emboss is lit from (1, 1, 1) with ambient 0.25 and specular 5; its blur scales
            // with size, 1.2 px at 400.
            val emboss = EmbossMaskFilter(floatArrayOf(1.0f, 1.0f, 1.0f), 0.25f, 5.0f, sizeF * 0.003f)
            val rotation = Matrix()
            val handPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            handPaint.maskFilter = emboss
            // Opaque red; drawHandPath is given settings.secondColor separately.
            handPaint.color = Color.RED
            // Seconds hand, rotated 6 degrees per second
            hands.buildHandPath(
                handPath,
                markerPath,
                centerX,
                centerY,
                (size / 2) * 0.78f,
                handWidth,
                (size / 2).toFloat(),
            )
            rotation.reset()
            // The hand and marker paths share one matrix, so they turn together; at 15 seconds the
            // turn is 90 degrees.
            rotation.postRotate((calendar.get(Calendar.SECOND) * 6).toFloat(), centerX, centerY)
            handPath.transform(rotation)
            markerPath.transform(rotation)
            hands.drawHandPath(canvas, handPaint, handPath, markerPath, settings.secondColor, 0, false, emboss, shadowX, shadowY)
            // The tail reuses the same two paths at 0.20 of the half size and is turned 180
            // degrees further, pointing away from the hand.
            if (settings.isTailHandShow) {
                hands.buildHandPath(
                    handPath,
                    markerPath,
                    centerX,
                    centerY,
                    tailLength,
                    handWidth,
                    (size / 2).toFloat(),
                )
                rotation.reset()
                rotation.postRotate((calendar.get(Calendar.SECOND) * 6 + 180).toFloat(), centerX, centerY)
                handPath.transform(rotation)
                markerPath.transform(rotation)
                hands.drawHandPath(
                    canvas,
                    handPaint,
                    handPath,
                    markerPath,
                    settings.secondColor,
                    0,
                    false,
                    emboss,
                    shadowX,
                    shadowY,
                )
            }
            // The cap radius is 0.04 of the half size, 8 px at size 400.
            val capRadius = (size / 2) * 0.04f
            // Resetting drops the hand shape, so the circle is drawn alone.
            handPath.reset()
            handPath.addCircle(centerX, centerY, capRadius, Path.Direction.CW)
            hands.drawHandPath(canvas, handPaint, handPath, markerPath, settings.secondColor, 0, false, emboss, shadowX, shadowY)
        } catch (e: Exception) {
        }
    }
}
