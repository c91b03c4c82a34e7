package app.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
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
    val decor: HandDrawer,
) {
    /**
     * Does nothing for a null or recycled bitmap. Errors are caught and dropped.
     */
    fun drawFace(context: Context, bitmap: Bitmap?, size: Int) {
        if (bitmap == null) return
        try {
            val bitmap2 = if (bitmap.isRecycled) null else bitmap
            bitmap2?.let {
                it.eraseColor(0)
                val canvas = Canvas(it)
                val mPaint = Paint()
                mPaint.isAntiAlias = true
                mPaint.typeface = typefaces.getTypeface(settings.fontStyle)
                val s2 = size / 2.0f
                val s22 = it.height / 2.0f
                decor.drawBackground(s2, s22, canvas, mPaint)
                // The ROUND cap has no visible effect on these filled squares; it is left set on
                // the shared paint for later drawers.
                mPaint.strokeCap = Paint.Cap.ROUND
                mPaint.textSize = 0.18f * s2
                mPaint.textAlign = Paint.Align.CENTER
                mPaint.color = settings.dialerNumberColor
                for (i in 0 until 60) {
                    // 6 degrees per minute mark, in radians
                    val f3 = (i * 6) * 0.017453292f
                    val f4 = s2 * 0.89f
                    val f6 = WidgetUtils.getPointX(f3, f4, s22)
                    val f7 = WidgetUtils.getPointY(f3, f4, s22)
                    // Each mark is a square of half-side d centred on radius 0.89 * s2. Hour marks
                    // are twice as large, e.g. 4 px against 2 px when s2 is 200.
                    val d = (if (i % 5 == 0) 0.02f else 0.01f) * s2
                    // The corners are truncated to whole pixels, so small marks can differ by a
                    // pixel in size.
                    canvas.drawRect(Rect((f6 - d).toInt(), (f7 - d).toInt(), (f6 + d).toInt(), (f7 + d).toInt()), mPaint)
                    if (i % 5 == 0 && settings.isShowDialerNumber) {
                        var round = i / 5
                        // Position 0 is at the top and is labelled 12, not 0.
                        if (round == 0) round = 12
                        val f9 = s2 * 0.7f
                        var f10: Float = WidgetUtils.getPointX(f3, f9, s22)
                        val floatValue = WidgetUtils.getPointY(f3, f9, s22)
                        // Horizontal nudge for the numerals on the left and right sides
                        when (round) {
                            2 -> f10 += (s2 * 1.0f) * 0.018f
                            3 -> f10 += (s2 * 2.0f) * 0.018f
                            4 -> f10 += (s2 * 1.0f) * 0.018f
                            8 -> f10 -= (s2 * 1.0f) * 0.018f
                            9 -> f10 -= (s2 * 2.0f) * 0.018f
                            10 -> f10 += (s2 * 2.0f) * 0.018f
                        }
                        val mText = WidgetUtils.localizeDigits(settings, round.toString())
                        val mDest = mPaint.ascent()
                        // Vertical centring on the anchor uses half of (ascent + 0.9 * descent),
                        // because ascent is negative.
                        canvas.drawText(mText, f10, floatValue - ((mPaint.descent() * 0.9f) + mDest) / 2.0f, mPaint)
                    }
                }
                // The rim and labels, battery badge and main hands are drawn after the ticks, so they cover
                // them.
                decor.drawLabels(canvas, mPaint, s2, it.height / 2.0f, context)
                if (settings.isBatteryShow) {
                    decor.drawBadge(it.width / 2.0f - (size * 0.12f) / 2.0f, (it.height / 2.0f) + (s2 * 0.45f), size, canvas, mPaint)
                }
                decor.drawMainHands(s2, s22, size, canvas, mPaint)
            }
        } catch (th: Throwable) {
            // The failed frame is dropped; the next call draws again.
        }
    }

    /**
     * Draws only the seconds hand, its optional tail and a centre cap. Does nothing for a null
     * canvas. Exceptions are swallowed silently here, unlike drawFace, and Errors are not caught
     * at all.
     */
    fun drawHands(canvas: Canvas?, size: Int, centerX: Float, centerY: Float) {
        if (canvas == null) return
        try {
            val calendar = Calendar.getInstance()
            val mPathTranslate = Path()
            val mPathCalculate = Path()
            // size / 2 is integer division, so an odd size drops half a pixel before scaling.
            val hourHandLength = (size / 2) * 0.20f
            val handWidth = (size / 2) * 0.03f
            val s = size * 1F
            val shadowX = s * 0.005f
            val shadowY = s * 0.008f
            val mPathCopy = EmbossMaskFilter(floatArrayOf(1.0f, 1.0f, 1.0f), 0.25f, 5.0f, s * 0.003f)
            val mPaint = Matrix()
            val mSize = Paint(1)
            mSize.maskFilter = mPathCopy
            // -65536 is opaque red. drawHandPath is given settings.secondColor separately.
            mSize.color = -65536
            // Seconds hand, rotated 6 degrees per second
            decor.buildHandPath(
                mPathTranslate,
                mPathCalculate,
                centerX,
                centerY,
                (size / 2) * 0.78f,
                handWidth,
                (size / 2).toFloat(),
            )
            // Reset before each rotation so the angle is absolute, not added to the previous
            // hand's angle.
            mPaint.reset()
            mPaint.postRotate((calendar.get(Calendar.SECOND) * 6).toFloat(), centerX, centerY)
            mPathTranslate.transform(mPaint)
            mPathCalculate.transform(mPaint)
            decor.drawHandPath(canvas, mSize, mPathTranslate, mPathCalculate, settings.secondColor, 0, false, mPathCopy, shadowX, shadowY)
            if (settings.isTailHandShow) {
                decor.buildHandPath(
                    mPathTranslate,
                    mPathCalculate,
                    centerX,
                    centerY,
                    hourHandLength,
                    handWidth,
                    (size / 2).toFloat(),
                )
                mPaint.reset()
                // The tail points opposite the hand, 180 degrees further round.
                mPaint.postRotate((calendar.get(Calendar.SECOND) * 6 + 180).toFloat(), centerX, centerY)
                mPathTranslate.transform(mPaint)
                mPathCalculate.transform(mPaint)
                decor.drawHandPath(
                    canvas,
                    mSize,
                    mPathTranslate,
                    mPathCalculate,
                    settings.secondColor,
                    0,
                    false,
                    mPathCopy,
                    shadowX,
                    shadowY,
                )
            }
            // The cap radius is 0.04 of the half-size, e.g. 8 px when size is 400.
            val mPathShadow = (size / 2) * 0.04f
            // Cleared so the cap circle does not carry over the tail path.
            mPathTranslate.reset()
            mPathTranslate.addCircle(centerX, centerY, mPathShadow, Path.Direction.CW)
            decor.drawHandPath(canvas, mSize, mPathTranslate, mPathCalculate, settings.secondColor, 0, false, mPathCopy, shadowX, shadowY)
        } catch (e: Exception) {
        }
    }
}
