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
    /**
     * Redraws the whole face into the given bitmap. A null or recycled bitmap draws nothing, and
     * any exception thrown while drawing is swallowed by runCatching.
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
                typeface = typefaces.getTypeface(s.fontStyle)
            }

            val radius = width / 2f
            val centerY = b.height / 2f
            // The backdrop and the wedges use 92% of the radius, so they stay inside the rim.
            val clip = (radius * 0.92f)
            val bounds = Rect()
            val m = b.height / 2f
            // Integer division truncates here. For a width of 400, r is 5 and r2 is 2.
            val r = (width / 75).toFloat()
            val r2 = (width / 175).toFloat()
            // The save and restore keep the backdrop clip from cutting off the marks, numerals and
            // hands drawn after it.
            canvas.save()
            // Only a failed load falls back to the plain colour; a missing image leaves the area empty
            val loaded = runCatching {
                BitmapLoader.load(context, s.dialBackgroundResId)?.let { src ->
                    val path = Path().apply { addRoundRect(RectF(m - clip, m - clip, m + clip, m + clip), clip, clip, Path.Direction.CW) }
                    canvas.clipPath(path)
                    // The whole source image is stretched into the clip's square, whatever its
                    // aspect ratio.
                    canvas.drawBitmap(src, Rect(0, 0, src.width, src.height), Rect((m - clip).toInt(), (m - clip).toInt(), (m + clip).toInt(), (m + clip).toInt()), paint)
                }
            }
            if (loaded.exceptionOrNull() != null) {
                paint.color = s.backgroundColor; canvas.drawCircle(m, m, clip, paint)
            }
            canvas.restore()
            // Wedge-shaped minute marks around the rim
            paint.strokeCap = Paint.Cap.ROUND
            paint.textSize = radius * 0.18f
            paint.textAlign = Paint.Align.CENTER
            paint.maskFilter = EmbossMaskFilter(floatArrayOf(1f,1f,1f), 0.9f, 1f, width*0.003f)
            // The measured bounds are not read again further down.
            paint.getTextBounds("0", 0, 1, bounds)
            // The wedge tip sits on the full radius, 3 degrees from the axis. Together with the
            // arc from -87 to -93 degrees this forms a 6-degree wedge.
            val knobR = getPointX(Math.toRadians(-3.0).toFloat(), radius, centerY)
            val ky = getPointY(Math.toRadians(-3.0).toFloat(), radius, centerY)
            for (i in 0 until 60) {
                paint.color = s.dialerNumberColor
                // The rotation pivots on (centerY, centerY), so the wedges are centred only when
                // the bitmap is square.
                val rot = Matrix().apply { postRotate((i * 6).toFloat(), centerY, centerY) }
                val knob = Path().apply {
                    // forceMoveTo is true, so each wedge starts a new contour at the arc's start.
                    arcTo(RectF(m - clip, m - clip, m + clip, m + clip), -87f, -6f, true)
                    lineTo(knobR, ky); transform(rot)
                }
                canvas.drawPath(knob, paint)
            }
            paint.color = s.dialerNumberColor
            for (j in 0 until 60) {
                val angle  = j * 6 * 0.017453292f
                val startR = if (j % 5 == 0) radius * 0.90f else radius * 0.90f
                val endR   = if (j % 5 == 0) radius * 0.84f else radius * 0.85f
                // Hour ticks use r and minute ticks use r2. Both are whole-pixel widths that come
                // from integer division.
                paint.strokeWidth = if (j % 5 == 0) r else r2
                canvas.drawLine(getPointX(angle, startR, centerY), getPointY(angle, startR, centerY), getPointX(angle, endR, centerY), getPointY(angle, endR, centerY), paint)
                if (j % 5 == 0 && s.isShowDialerNumber) {
                    var n = j / 5
                    val hour = if (n == 0) 12 else n
                    // The 10 is drawn slightly further in than the other numerals.
                    val digitR = radius * (if (hour == 10) 0.70f else 0.709f)
                    var dx = getPointX(angle, digitR, centerY)
                    val dy = getPointY(angle, digitR, centerY)
                    val x = radius * 0.018f
                    when (hour) {
                        10 -> dx += 2 * x
                        3  -> dx += 2 * x
                        2  -> dx += x
                        4  -> dx += x
                        9  -> dx -= 2 * x
                        8  -> dx -= x
                    }
                    // Vertically centre the numeral on its anchor point
                    val textBaselineY = dy - (paint.descent() * 0.9f + paint.ascent()) / 2f
                    canvas.drawText(localizeDigits(s, hour.toString()), dx, textBaselineY, paint)
                }
            }
            // The emboss mask filter set above stays on the paint for the labels, the badge and
            // the main hands.
            hands.drawLabels(canvas, paint, radius, b.height / 2.0f, context)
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
            val mainLen = (width / 2) * 0.68f; val tailLen = (width / 2) * 0.2f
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
