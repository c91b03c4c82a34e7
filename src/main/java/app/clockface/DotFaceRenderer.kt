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
 * Clock face with round dots as minute marks, larger dots at the hours,
 * and optional hour numerals.
 */
class DotFaceRenderer(
    val settings: WatchSettings,
    val typefaces: TypefaceProvider,
    val hands: HandDrawer,
) {
    /**
     * Redraws the face into the given bitmap. A null or recycled bitmap draws nothing, and any
     * exception thrown while drawing is swallowed.
     */
    fun drawFace(context: Context, bitmap: Bitmap?, width: Int) {
        val s = settings
        runCatching {
            val b = bitmap?.takeIf { !it.isRecycled } ?: return
            // The bitmap is reused, so it is cleared before drawing.
            b.eraseColor(android.graphics.Color.TRANSPARENT)
            val canvas = Canvas(b)

            val paint = Paint().apply {
                isAntiAlias = true
                strokeCap = Paint.Cap.ROUND
                textAlign = Paint.Align.CENTER
            }

            val centerY = b.height / 2f
            paint.typeface = typefaces.getTypeface(s.fontStyle)
            val radius = width / 2f
            val centerX = radius
            hands.drawBackground(centerX, centerY, canvas, paint) // backdrop
            paint.strokeCap = Paint.Cap.ROUND
            paint.textSize = radius * 0.18f
            paint.color = s.dialerNumberColor
            val digitsOnly = s.isShowDialerNumber
            for (i in 0 until 60) {
                val angle  = i * 6 * 0.017453292f
                val dotR   = radius * 0.89f
                // The hour dots have twice the radius of the minute dots. For a width of 400 that
                // is 3.6 px against 1.8 px.
                val dotSize = if (i % 5 == 0) radius * 0.018f else radius * 0.009f
                canvas.drawCircle(getPointX(angle, dotR, centerY), getPointY(angle, dotR, centerY), dotSize, paint)
                if (i % 5 == 0 && digitsOnly) {
                    val n = i / 5
                    // Position 0 is at the top and is labelled 12.
                    val hour = if (n == 0) 12 else n
                    val digitR = radius * 0.72f
                    var dx = getPointX(angle, digitR, centerY)
                    val dy = getPointY(angle, digitR, centerY)
                    val x = radius * 0.018f
                    // These numerals get a sideways nudge in steps of 1.8% of the radius.
                    when (hour) {
                        10 -> dx += 2 * x
                        3  -> dx += 2 * x
                        2  -> dx += x
                        4  -> dx += x
                        9  -> dx -= 2 * x
                        8  -> dx -= x
                    }
                    // This vertical centring uses half the descent, not 0.9 of it as the other
                    // faces do, so the numerals sit slightly differently.
                    val textBaselineY = dy - (paint.descent() / 2f + paint.ascent()) / 2f
                    canvas.drawText(localizeDigits(s, hour.toString()), dx, textBaselineY, paint)
                }
            }
            hands.drawLabels(canvas, paint, radius, b.height / 2.0f, context)
            // Centres a badge 12% of width wide, placed 45% of the radius below the centre.
            if (s.isBatteryShow) hands.drawBadge(b.width / 2.0f - (width * 0.12f / 2f), b.height / 2.0f + radius * 0.45f, width, canvas, paint)
            hands.drawMainHands(radius, b.height / 2.0f, width, canvas, paint)

        }
    }

    /** Draws the second hand for the current time, with its optional tail and the centre cap. */
    fun drawHands(canvas: Canvas?, width: Int, cx: Float, cy: Float) {
        val s = settings
        if (canvas == null) return
        runCatching {
            val now = Calendar.getInstance()
            val sec = now.get(Calendar.SECOND)
            val path = Path(); val tail = Path()
            val mainLen = (width / 2) * 0.78f; val tailLen = (width / 2) * 0.2f
            val base = (width / 2) * 0.03f; val ss = width * 0.005f; val st = width * 0.008f
            val emboss = EmbossMaskFilter(floatArrayOf(1f,1f,1f), 0.25f, 5f, width*0.003f)
            val mtx = Matrix(); val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { maskFilter = emboss; color = android.graphics.Color.RED }
            hands.buildHandPath(path, tail, cx, cy, mainLen, base, (width / 2).toFloat())
            mtx.reset(); mtx.postRotate((sec*6).toFloat(), cx, cy); path.transform(mtx); tail.transform(mtx)
            hands.drawHandPath(canvas, paint, path, tail, s.secondColor, 0, false, emboss, ss, st)
            if (s.isTailHandShow) {
                hands.buildHandPath(path, tail, cx, cy, tailLen, base, (width / 2).toFloat())
                mtx.reset(); mtx.postRotate(((sec+30)*6).toFloat(), cx, cy); path.transform(mtx); tail.transform(mtx)
                hands.drawHandPath(canvas, paint, path, tail, s.secondColor, 0, false, emboss, ss, st)
            }
            val circle = (width / 2) * 0.04f
            path.reset(); path.addCircle(cx, cy, circle, Path.Direction.CW)
            hands.drawHandPath(canvas, paint, path, tail, s.secondColor, 0, false, emboss, ss, st)
        }
    }

}
