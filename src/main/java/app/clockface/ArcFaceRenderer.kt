/*
 * Renders a clock face into a caller-supplied bitmap, and separately draws the second hand onto a
 * given canvas. drawFace clears the bitmap and paints a circular image backdrop, or a plain disc
 * if loading the image throws. It then adds 60 embossed wedges, 60 line ticks and optional
 * numerals, and hands the same canvas and paint to HandDrawer for labels, battery and the main
 * hands, which come last so they sit on top. drawHands reads the current second from Calendar and
 * rotates hand paths built by HandDrawer. Nothing is kept between calls, and any exception thrown
 * while drawing is silently dropped.
 */
package app.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.EmbossMaskFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import app.callbacks.WidgetUtils.getPointX
import app.callbacks.WidgetUtils.getPointY
import app.callbacks.WidgetUtils.localizeDigits
import util.BitmapLoader
import util.TypefaceProvider
import config.WatchSettings
import java.util.Calendar

/**
 * Clock face with an image backdrop clipped to a circle, wedge-shaped minute marks,
 * line ticks and optional hour numerals.
 */
class ArcFaceRenderer(
    val settings: WatchSettings,
    val typefaces: TypefaceProvider,
    val hands: HandDrawer,
) {
    fun drawFace(context: Context, bitmap: Bitmap?, width: Int) {
        val s = settings
        // The runCatching result is discarded, so an exception ends drawing quietly and can leave
        // the bitmap partly drawn. The return inside this inline lambda exits drawFace itself when
        // the bitmap is null or recycled.
        runCatching {
            val liveBitmap = bitmap?.takeIf { !it.isRecycled } ?: return
            liveBitmap.eraseColor(android.graphics.Color.TRANSPARENT)
            val canvas = Canvas(liveBitmap)

            val paint = Paint().apply {
                isAntiAlias = true
                typeface = typefaces.getTypeface(s.fontStyle)
            }

            // Radius comes from width, but every centre coordinate below comes from the bitmap
            // height and is used for both x and y; centerY and center hold the same value.
            val radius = width / 2f
            val centerY = liveBitmap.height / 2f
            // For width 400 the radius is 200 and the backdrop radius is 184, so the image square
            // spans center−184 to center+184.
            val backdropRadius = (radius * 0.92f)
            val bounds = Rect()
            val center = liveBitmap.height / 2f
            // Integer division truncates here. For a width of 400, hourTickWidth is 5 and minuteTickWidth is 2.
            val hourTickWidth = (width / 75).toFloat()
            val minuteTickWidth = (width / 175).toFloat()
            // save and restore bracket the circular clip so that it does not limit the wedges,
            // ticks and hands drawn afterwards.
            canvas.save()
            // Only a failed load falls back to the plain colour; a missing image leaves the area empty
            val loaded = runCatching {
                BitmapLoader.load(context, s.dialBackgroundResId)?.let { src ->
                    val path = Path().apply { addRoundRect(RectF(center - backdropRadius, center - backdropRadius, center + backdropRadius, center + backdropRadius), backdropRadius, backdropRadius, Path.Direction.CW) }
                    canvas.clipPath(path)
                    canvas.drawBitmap(src, Rect(0, 0, src.width, src.height), Rect((center - backdropRadius).toInt(), (center - backdropRadius).toInt(), (center + backdropRadius).toInt(), (center + backdropRadius).toInt()), paint)
                }
            }
            if (loaded.exceptionOrNull() != null) {
                paint.color = s.backgroundColor; canvas.drawCircle(center, center, backdropRadius, paint)
            }
            canvas.restore()
            // Wedge-shaped minute marks around the rim
            paint.strokeCap = Paint.Cap.ROUND
            paint.textSize = radius * 0.18f
            paint.textAlign = Paint.Align.CENTER
            // The emboss filter stays on this paint for the rest of drawFace, so wedges, ticks and
            // numerals are embossed, and the paint passed to HandDrawer still carries it.
            paint.maskFilter = EmbossMaskFilter(floatArrayOf(1f,1f,1f), 0.9f, 1f, width*0.003f)
            paint.getTextBounds("0", 0, 1, bounds)
            // The tip is computed once, at the full radius and −3°, and every wedge starts from
            // this same point before its rotation.
            val tipX = getPointX(Math.toRadians(-3.0).toFloat(), radius, centerY)
            val tipY = getPointY(Math.toRadians(-3.0).toFloat(), radius, centerY)
            // Each wedge is a 6° arc of the backdrop circle, from −87° sweeping to −93° around the
            // top, closed by a line to the tip and filled because the paint style is the default
            // fill. Rotating copy i by i×6° about (centerY, centerY) gives 60 wedges that tile the
            // ring.
            for (i in 0 until 60) {
                paint.color = s.dialerNumberColor
                val rotation = Matrix().apply { postRotate((i * 6).toFloat(), centerY, centerY) }
                val wedge = Path().apply {
                    arcTo(RectF(center - backdropRadius, center - backdropRadius, center + backdropRadius, center + backdropRadius), -87f, -6f, true)
                    lineTo(tipX, tipY); transform(rotation)
                }
                canvas.drawPath(wedge, paint)
            }
            paint.color = s.dialerNumberColor
            for (j in 0 until 60) {
                // 0.017453292 is π/180, so j = 15 gives 90°, about 1.5708 radians.
                val angle  = j * 6 * 0.017453292f
                val startR = radius * 0.90f
                // Hour ticks reach inward to 0.84 of the radius, one percent further than minute
                // ticks, and both start at 0.90.
                val endR   = if (j % 5 == 0) radius * 0.84f else radius * 0.85f
                // Hour ticks use hourTickWidth and minute ticks use minuteTickWidth. Both are whole-pixel widths that come
                // from integer division.
                paint.strokeWidth = if (j % 5 == 0) hourTickWidth else minuteTickWidth
                canvas.drawLine(getPointX(angle, startR, centerY), getPointY(angle, startR, centerY), getPointX(angle, endR, centerY), getPointY(angle, endR, centerY), paint)
                // Only every fifth tick gets a numeral. j/5 gives the hour, with 0 mapped to 12,
                // so j = 35 shows 7.
                if (j % 5 == 0 && s.isShowDialerNumber) {
                    val position = j / 5
                    val hour = if (position == 0) 12 else position
                    // Hour 10 sits slightly further in, at 0.70 of the radius; every other hour
                    // sits at 0.709.
                    val digitR = radius * (if (hour == 10) 0.70f else 0.709f)
                    var numeralX = getPointX(angle, digitR, centerY)
                    val numeralY = getPointY(angle, digitR, centerY)
                    val nudge = radius * 0.018f
                    // With radius 200 the nudge is 3.6 px, so 3 and 10 shift 7.2 px right, 2 and 4
                    // shift 3.6 px right, 9 shifts 7.2 px left and 8 shifts 3.6 px left.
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
                    // Worked case: ascent −30 and descent 8 give (7.2 − 30) / 2 = −11.4, so the
                    // baseline lands 11.4 px below numeralY.
                    canvas.drawText(localizeDigits(s, hour.toString()), numeralX, textBaselineY, paint)
                }
            }
            // HandDrawer receives this paint with its last colour, text size, stroke width and
            // emboss filter.
            hands.drawLabels(canvas, paint, radius, liveBitmap.height / 2.0f, context)
            // With width 400 the x passed is the bitmap's half width minus 24, and the y is 90 px
            // below centre.
            if (s.isBatteryShow) hands.drawBattery(liveBitmap.width / 2.0f - (width * 0.12f / 2f), liveBitmap.height / 2.0f + radius * 0.45f, width, canvas, paint)
            // Drawn last so the main hands overlay the ticks, numerals, labels and battery.
            hands.drawMainHands(radius, liveBitmap.height / 2.0f, width, canvas, paint)

        }
    }

    /** Draws the second hand for the current time, with its optional tail and the centre cap. */
    fun drawHands(canvas: Canvas?, width: Int, cx: Float, cy: Float) {
        val s = settings
        if (canvas == null) return
        runCatching {
            val now = Calendar.getInstance()
            // Only whole seconds are read, so the hand moves in 6° steps; 15 s gives a 90°
            // rotation.
            val sec = now.get(Calendar.SECOND)
            val handPath = Path(); val markerPath = Path()
            // width / 2 is integer division, so width 401 uses 200, giving a 136 px main hand and
            // a 40 px tail.
            val mainLen = (width / 2) * 0.68f; val tailLen = (width / 2) * 0.2f
            val handWidth = (width / 2) * 0.03f; val shadowX = width * 0.005f; val shadowY = width * 0.008f
            val emboss = EmbossMaskFilter(floatArrayOf(1f,1f,1f), 0.25f, 5f, width*0.003f)
            val rotation = Matrix(); val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { maskFilter = emboss; color = android.graphics.Color.RED }
            hands.buildHandPath(handPath, markerPath, cx, cy, mainLen, handWidth, (width / 2).toFloat())
            // The paths filled by HandDrawer are rotated in place about (cx, cy) to the current
            // second before drawing.
            rotation.reset(); rotation.postRotate((sec*6).toFloat(), cx, cy); handPath.transform(rotation); markerPath.transform(rotation)
            hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
            if (s.isTailHandShow) {
                hands.buildHandPath(handPath, markerPath, cx, cy, tailLen, handWidth, (width / 2).toFloat())
                // The tail is turned 30 seconds further, which is 180°: at 15 s the main hand is
                // at 90° and the tail at 270°.
                rotation.reset(); rotation.postRotate(((sec+30)*6).toFloat(), cx, cy); handPath.transform(rotation); markerPath.transform(rotation)
                hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
            }
            val capRadius = (width / 2) * 0.04f
            // After reset, handPath holds only a circle of 4% of half the width, 8 px for width
            // 400, drawn last over the hand roots.
            handPath.reset(); handPath.addCircle(cx, cy, capRadius, Path.Direction.CW)
            hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
        }
    }

}
