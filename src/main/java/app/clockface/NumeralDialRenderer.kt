/*
 * Draws an analog face into a bitmap: background, 60 tick marks, an outer ring of minute numbers
 * and an inner ring of hour numerals, then the labels, optional battery badge and main hands from
 * HandDrawer. drawFace builds one Paint and passes it to each HandDrawer call in turn, so the text
 * size, align, colour and typeface set earlier carry into later calls. drawHands is separate: it
 * draws the seconds hand, an optional tail and a centre cap onto a canvas the caller supplies,
 * reading the current second when called. Both methods read only the settings and hands given to
 * the constructor.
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
import util.TypefaceProvider

class NumeralDialRenderer(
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
            // A recycled bitmap becomes null here, so the let block is skipped and nothing is
            // drawn.
            val liveBitmap = if (bitmap.isRecycled) null else bitmap
            liveBitmap?.let {
                val radius = size / 2.0f
                val centerY = it.height / 2.0f
                val paint = Paint()
                paint.isAntiAlias = true
                // Clearing to transparent first keeps the previous frame from showing wherever
                // this frame leaves pixels untouched.
                it.eraseColor(Color.TRANSPARENT)
                val canvas = Canvas(it)
                // The background goes down first, so every tick and number below is drawn over it.
                hands.drawBackground(radius, centerY, canvas, paint)
                paint.strokeCap = Paint.Cap.ROUND
                paint.textAlign = Paint.Align.CENTER
                paint.typeface = typefaces.getTypeface(settings.fontStyle)
                paint.color = settings.dialerNumberColor
                for (i in 0 until 60) {
                    // 6 degrees per minute mark, in radians
                    val angle = (i * 6) * 0.017453292f
                    // The ticks lie between circles 0.81 and 0.76 * radius, inside the minute labels at
                    // 0.93 and outside the hour numerals at 0.66.
                    val tickEnd = if (i % 5 == 0) (0.76f * radius) else (0.77f * radius)
                    // Hour ticks are three times as thick as minute ticks; with size 400 that is 6
                    // px against 2 px.
                    paint.strokeWidth = (if (i % 5 == 0) 0.015f else 0.005f) * size
                    canvas.drawLine(WidgetUtils.getPointX(angle, 0.81f * radius, centerY), WidgetUtils.getPointY(angle, 0.81f * radius, centerY), WidgetUtils.getPointX(angle, tickEnd, centerY), WidgetUtils.getPointY(angle, tickEnd, centerY), paint)
                    if (i % 5 == 0 && settings.isShowDialerNumber) {
                        // Outer ring shows minutes, inner ring shows hours
                        val minuteX = WidgetUtils.getPointX(angle, 0.93f * radius, centerY)
                        val minuteY = WidgetUtils.getPointY(angle, 0.93f * radius, centerY)
                        paint.textSize = 0.1f * radius
                        val minuteAscent = paint.ascent()
                        // i == 0 prints "00", and other multiples of five print their own value,
                        // such as "15". Because ascent is negative, subtracting (0.9 * descent +
                        // ascent) / 2 lowers the baseline by about half the text height, so the
                        // label sits roughly centred on its point; with ascent -16 and descent 4
                        // it moves 6.2 px down.
                        canvas.drawText(WidgetUtils.localizeDigits(settings, if (i == 0) "00" else i.toString()), minuteX, minuteY - ((paint.descent() * 0.9f) + minuteAscent) / 2.0f, paint)
                        // The larger hour size stays on the paint after the loop, so drawLabels and
                        // the later drawers get it too.
                        paint.textSize = 0.15f * radius
                        var hour = i / 5
                        // Mark 0 is where the numeral reads 12 rather than 0.
                        if (hour == 0) hour = 12
                        val hourX = WidgetUtils.getPointX(angle, 0.66f * radius, centerY)
                        val hourY = WidgetUtils.getPointY(angle, 0.66f * radius, centerY)
                        // Shifts 2, 3 and 4 right and 8 and 9 left, with 10 also shifting right;
                        // with radius = 200, 9 moves 7.2 px left.
                        val nudge = if (hour == 2) (radius * 1.0f) * 0.018f else if (hour == 3) (radius * 2.0f) * 0.018f else if (hour == 4) (radius * 1.0f) * 0.018f else if (hour == 8) (radius * 1.0f) * -0.018f else if (hour == 9) (radius * 2.0f) * -0.018f else if (hour == 10) (radius * 2.0f) * 0.018f else 0.0f
                        // Digits go through WidgetUtils.localizeDigits with the settings before
                        // drawing, as the minute labels do.
                        val hourText = WidgetUtils.localizeDigits(settings, hour.toString())
                        val hourAscent = paint.ascent()
                        canvas.drawText(hourText, hourX + nudge, hourY - ((paint.descent() * 0.9f) + hourAscent) / 2.0f, paint)
                    }
                }
                hands.drawLabels(canvas, paint, radius, it.height / 2.0f, context)
                if (settings.isBatteryShow) {
                    // The badge is drawn from 0.06 * size left of the horizontal centre and 0.45 *
                    // radius below the vertical centre; with size 400 that is 24 px left and 90 px
                    // down.
                    hands.drawBattery(it.width / 2.0f - (size * 0.12f) / 2.0f, (it.height / 2.0f) + (radius * 0.45f), size, canvas, paint)
                }
                // Main hands come last, so they lie over the numerals, labels and battery badge.
                hands.drawMainHands(radius, centerY, size, canvas, paint)
            }
        } catch (th: Throwable) {
            // The failed frame is dropped; the next call draws again.
        }
    }

    /**
     * Draws the seconds hand, its optional tail and a centre cap onto the given canvas; it returns
     * at once on a null canvas, and only Exception is caught, so an Error still reaches the
     * caller.
     */
    fun drawHands(canvas: Canvas?, size: Int, centerX: Float, centerY: Float) {
        canvas ?: return
        try {
            // The calendar is read once, so the hand and its tail use the same second.
            val calendar = Calendar.getInstance()
            val handPath = Path()
            val markerPath = Path()
            // size / 2 is integer division, so an odd size rounds down; size 401 gives 200, a tail
            // of 40 px and a hand width of 6 px.
            val tailLength = (size / 2) * 0.2f
            val handWidth = (size / 2) * 0.03f
            val sizeF = size * 1F
            val shadowX = sizeF * 0.005f
            val shadowY = sizeF * 0.008f
            // Light comes from direction (1, 1, 1) with 0.25 ambient and specular 5; the blur
            // radius grows with size, 1.2 px at size 400.
            val emboss = EmbossMaskFilter(floatArrayOf(1.0f, 1.0f, 1.0f), 0.25f, 5.0f, sizeF * 0.003f)
            val rotation = Matrix()
            val handPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            handPaint.maskFilter = emboss
            // Opaque red; drawHandPath is given settings.secondColor separately.
            handPaint.color = Color.RED
            // Seconds hand, rotated 6 degrees per second
            hands.buildHandPath(handPath, markerPath, centerX, centerY, (size / 2) * 0.70f, handWidth, (size / 2).toFloat())
            rotation.reset()
            // Both paths get the same matrix, so the marker turns with the hand; at 15 seconds the
            // turn is 90 degrees.
            rotation.postRotate((calendar.get(Calendar.SECOND) * 6).toFloat(), centerX, centerY)
            handPath.transform(rotation)
            markerPath.transform(rotation)
            hands.drawHandPath(canvas, handPaint, handPath, markerPath, settings.secondColor, 0, false, emboss, shadowX, shadowY)
            // The tail is rebuilt into the same two paths at 0.2 of the half size and turned 180
            // degrees further, so it points opposite the hand.
            if (settings.isTailHandShow) {
                hands.buildHandPath(handPath, markerPath, centerX, centerY, tailLength, handWidth, (size / 2).toFloat())
                rotation.reset()
                rotation.postRotate((calendar.get(Calendar.SECOND) * 6 + 180).toFloat(), centerX, centerY)
                handPath.transform(rotation)
                markerPath.transform(rotation)
                hands.drawHandPath(canvas, handPaint, handPath, markerPath, settings.secondColor, 0, false, emboss, shadowX, shadowY)
            }
            // The cap radius works out to 0.04 of the half size, 8 px at size 400.
            val capRadius = (size / 2) * 0.02f * 2.0f
            handPath.reset()
            // handPath is cleared before the circle is added, so the cap draws without the hand
            // shape it last held.
            handPath.addCircle(centerX, centerY, capRadius, Path.Direction.CW)
            hands.drawHandPath(canvas, handPaint, handPath, markerPath, settings.secondColor, 0, false, emboss, shadowX, shadowY)
        } catch (e: Exception) {
        }
    }
}
