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

class NumeralDialRenderer(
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
                val s2 = size / 2.0f
                val s22 = it.height / 2.0f
                val mPaint = Paint()
                mPaint.isAntiAlias = true
                it.eraseColor(0)
                val canvas = Canvas(it)
                decor.drawBackground(s2, s22, canvas, mPaint)
                mPaint.strokeCap = Paint.Cap.ROUND
                mPaint.textAlign = Paint.Align.CENTER
                mPaint.typeface = typefaces.getTypeface(settings.fontStyle)
                mPaint.color = settings.dialerNumberColor
                for (i in 0 until 60) {
                    // 6 degrees per minute mark, in radians
                    val f3 = (i * 6) * 0.017453292f
                    // The ticks lie between radius 0.81 and 0.76 * s2, inside the minute labels at
                    // 0.93 and outside the hour numerals at 0.66.
                    val f4 = if (i % 5 == 0) (0.76f * s2) else (0.77f * s2)
                    val mCanvas = mPaint
                    mCanvas.strokeWidth = (if (i % 5 == 0) 0.015f else 0.005f) * size
                    canvas.drawLine(WidgetUtils.getPointX(f3, 0.81f * s2, s22), WidgetUtils.getPointY(f3, 0.81f * s2, s22), WidgetUtils.getPointX(f3, f4, s22), WidgetUtils.getPointY(f3, f4, s22), mCanvas)
                    if (i % 5 == 0 && settings.isShowDialerNumber) {
                        // Outer ring shows minutes, inner ring shows hours
                        val floatValue = WidgetUtils.getPointX(f3, 0.93f * s2, s22)
                        val floatValue2 = WidgetUtils.getPointY(f3, 0.93f * s2, s22)
                        val mPaint1 = mPaint
                        // textSize is changed twice for every label pair, so the minute size must
                        // be set before its ascent and descent are measured.
                        mPaint1.textSize = 0.1f * s2
                        val mDest = mPaint1.ascent()
                        // Minute 0 is shown as "00", while other minutes are unpadded, e.g. "5".
                        canvas.drawText(WidgetUtils.localizeDigits(settings, if (i == 0) "00" else i.toString()), floatValue, floatValue2 - ((mPaint1.descent() * 0.9f) + mDest) / 2.0f, mPaint)
                        // The larger hour size stays on the paint after the loop, so drawLabels and
                        // the later drawers get it too.
                        mPaint.textSize = 0.15f * s2
                        var round = i / 5
                        // Position 0 is labelled 12, not 0.
                        if (round == 0) round = 12
                        val floatValue3 = WidgetUtils.getPointX(f3, 0.66f * s2, s22)
                        val floatValue4 = WidgetUtils.getPointY(f3, 0.66f * s2, s22)
                        // Shifts 2, 3 and 4 right and 8 and 9 left, with 10 also shifting right;
                        // with s2 = 200, 9 moves 7.2 px left.
                        val f6 = (if (round == 2) (s2 * 1.0f) * 0.018f else if (round == 3) (s2 * 2.0f) * 0.018f else if (round == 4) (s2 * 1.0f) * 0.018f else if (round == 8) (s2 * 1.0f) * -0.018f else if (round == 9) (s2 * 2.0f) * -0.018f else if (round == 10) (s2 * 2.0f) * 0.018f else 0.0f).toFloat()
                        val mText3 = WidgetUtils.localizeDigits(settings, round.toString())
                        val mDest1 = mPaint.ascent()
                        canvas.drawText(mText3, floatValue3 + f6, floatValue4 - ((mPaint.descent() * 0.9f) + mDest1) / 2.0f, mPaint)
                    }
                }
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
     * Draws only the seconds hand, its optional tail and a centre cap. Exceptions are silently
     * swallowed.
     */
    fun drawHands(canvas: Canvas?, size: Int, centerX: Float, centerY: Float) {
        canvas ?: return
        try {
            val calendar = Calendar.getInstance()
            val mPathTranslate = Path()
            val mPathCalculate = Path()
            val hourHandLength = (size / 2) * 0.2f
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
            decor.buildHandPath(mPathTranslate, mPathCalculate, centerX, centerY, (size / 2) * 0.70f, handWidth, (size / 2).toFloat())
            mPaint.reset()
            mPaint.postRotate((calendar.get(Calendar.SECOND) * 6).toFloat(), centerX, centerY)
            mPathTranslate.transform(mPaint)
            mPathCalculate.transform(mPaint)
            decor.drawHandPath(canvas, mSize, mPathTranslate, mPathCalculate, settings.secondColor, 0, false, mPathCopy, shadowX, shadowY)
            if (settings.isTailHandShow) {
                decor.buildHandPath(mPathTranslate, mPathCalculate, centerX, centerY, hourHandLength, handWidth, (size / 2).toFloat())
                mPaint.reset()
                // The tail points 180 degrees from the hand.
                mPaint.postRotate((calendar.get(Calendar.SECOND) * 6 + 180).toFloat(), centerX, centerY)
                mPathTranslate.transform(mPaint)
                mPathCalculate.transform(mPaint)
                decor.drawHandPath(canvas, mSize, mPathTranslate, mPathCalculate, settings.secondColor, 0, false, mPathCopy, shadowX, shadowY)
            }
            val mPathShadow = (size / 2) * 0.02f * 2.0f
            // Cleared so the cap circle does not carry over the tail geometry.
            mPathTranslate.reset()
            mPathTranslate.addCircle(centerX, centerY, mPathShadow, Path.Direction.CW)
            decor.drawHandPath(canvas, mSize, mPathTranslate, mPathCalculate, settings.secondColor, 0, false, mPathCopy, shadowX, shadowY)
        } catch (e: Exception) {
        }
    }
}
