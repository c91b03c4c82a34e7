package app.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.EmbossMaskFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import app.callbacks.WidgetUtils
import config.WatchSettings
import java.util.Calendar
import util.TypefaceProvider

class RoundTickDialRenderer(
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
                val anchorPaint = Paint()
                anchorPaint.isAntiAlias = true
                anchorPaint.typeface = typefaces.getTypeface(settings.fontStyle)
                val s2 = size / 2.0f
                val s22 = it.height / 2.0f
                decor.drawBackground(s2, s22, canvas, anchorPaint)
                anchorPaint.strokeCap = Paint.Cap.SQUARE
                anchorPaint.textSize = 0.18f * s2
                anchorPaint.textAlign = Paint.Align.CENTER
                anchorPaint.color = settings.dialerNumberColor
                for (i in 0 until 60) {
                    // 6 degrees per minute mark, in radians
                    val f3 = (i * 6) * 0.017453292f
                    // Hour marks (every fifth) reach 0.83 * s2, slightly deeper than minute marks
                    // at 0.84 * s2, and are drawn three times thicker.
                    val f4 = if (i % 5 == 0) (0.83f * s2) else (0.84f * s2)
                    val mCanvas = anchorPaint
                    mCanvas.strokeWidth = (if (i % 5 == 0) 0.015f else 0.005f) * size
                    // Each mark runs from radius 0.89 * s2 inward to f4; the centre s22 is passed
                    // as both coordinates.
                    canvas.drawLine(WidgetUtils.getPointX(f3, 0.89f * s2, s22), WidgetUtils.getPointY(f3, 0.89f * s2, s22), WidgetUtils.getPointX(f3, f4, s22), WidgetUtils.getPointY(f3, f4, s22), mCanvas)
                    if (i % 5 == 0 && settings.isShowDialerNumber) {
                        var round = i / 5
                        // Position 0 is at the top and is labelled 12, not 0.
                        if (round == 0) round = 12
                        val floatValue = WidgetUtils.getPointX(f3, 0.7f * s2, s22)
                        val floatValue2 = WidgetUtils.getPointY(f3, 0.7f * s2, s22)
                        // Horizontal nudge for the numerals on the left and right sides
                        val f6 = (if (round == 2) (s2 * 1.0f) * 0.018f else if (round == 3) (s2 * 2.0f) * 0.018f else if (round == 4) (s2 * 1.0f) * 0.018f else if (round == 8) (s2 * 1.0f) * -0.018f else if (round == 9) (s2 * 2.0f) * -0.018f else if (round == 10) (s2 * 2.0f) * 0.018f else 0.0f).toFloat()
                        val mText = WidgetUtils.localizeDigits(settings, round.toString())
                        val numPaint = anchorPaint
                        val mDest = numPaint.ascent()
                        // Offsetting by half of (ascent + 0.9 * descent) centres the glyph
                        // vertically on its anchor point rather than on its baseline.
                        canvas.drawText(mText, floatValue + f6, floatValue2 - ((numPaint.descent() * 0.9f) + mDest) / 2.0f, anchorPaint)
                    }
                }
                // The rim and labels, battery badge and main hands are drawn after the ticks, so they sit on top
                // of them.
                decor.drawLabels(canvas, anchorPaint, s2, it.height / 2.0f, context)
                if (settings.isBatteryShow) {
                    decor.drawBadge(it.width / 2.0f - (size * 0.12f) / 2.0f, (it.height / 2.0f) + (s2 * 0.45f), size, canvas, anchorPaint)
                }
                decor.drawMainHands(s2, s22, size, canvas, anchorPaint)
            }
        } catch (e: Throwable) {
            // The failed frame is dropped; the next call draws again.
        }
    }

    /**
     * Draws only the seconds hand, its optional tail and a centre cap. Does nothing for a null
     * canvas, and errors are dropped.
     */
    fun drawHands(canvas: Canvas?, size: Int, centerX: Float, centerY: Float) {
        canvas ?: return
        try {
            val calendar = Calendar.getInstance()
            val mPathTranslate = Path()
            val mPathCalculate = Path()
            // size / 2 is integer division, so an odd size loses half a pixel before scaling.
            val hourHandLength = (size / 2) * 0.2f
            val handWidth = (size / 2) * 0.03f
            val s = size.toFloat()
            val shadowX = s * 0.005f
            val shadowY = s * 0.008f
            val mPathCopy = EmbossMaskFilter(floatArrayOf(1.0f, 1.0f, 1.0f), 0.25f, 5.0f, s * 0.003f)
            val mPaint = Matrix()
            val mSize = Paint(1)
            mSize.maskFilter = mPathCopy
            // -65536 is opaque red (0xFFFF0000). drawHandPath is given settings.secondColor separately.
            mSize.color = -65536
            // Seconds hand, rotated 6 degrees per second
            decor.buildHandPath(mPathTranslate, mPathCalculate, centerX, centerY, (size / 2) * 0.78f, handWidth, (size / 2).toFloat())
            mPaint.reset()
            mPaint.postRotate((calendar.get(Calendar.SECOND) * 6).toFloat(), centerX, centerY)
            mPathTranslate.transform(mPaint)
            mPathCalculate.transform(mPaint)
            decor.drawHandPath(canvas, mSize, mPathTranslate, mPathCalculate, settings.secondColor, 0, false, mPathCopy, shadowX, shadowY)
            if (settings.isTailHandShow) {
                decor.buildHandPath(mPathTranslate, mPathCalculate, centerX, centerY, hourHandLength, handWidth, (size / 2).toFloat())
                mPaint.reset()
                // The tail points opposite the hand, 180 degrees further round, and is 0.2 of the
                // radius long.
                mPaint.postRotate((calendar.get(Calendar.SECOND) * 6 + 180).toFloat(), centerX, centerY)
                mPathTranslate.transform(mPaint)
                mPathCalculate.transform(mPaint)
                decor.drawHandPath(canvas, mSize, mPathTranslate, mPathCalculate, settings.secondColor, 0, false, mPathCopy, shadowX, shadowY)
            }
            val mPathShadow = (size / 2) * 0.02f * 2.0f
            // The path is reset so the cap circle is not added to the tail or hand geometry.
            mPathTranslate.reset()
            mPathTranslate.addCircle(centerX, centerY, mPathShadow, Path.Direction.CW)
            decor.drawHandPath(canvas, mSize, mPathTranslate, mPathCalculate, settings.secondColor, 0, false, mPathCopy, shadowX, shadowY)
        } catch (th: Throwable) {
            // The failed frame is dropped; the next call draws again.
        }
    }
}
