package app.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.format.DateFormat
import app.callbacks.WidgetUtils
import config.WatchSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import util.TypefaceProvider

class DigitalFaceRenderer(
    val settings: WatchSettings,
    val typefaces: TypefaceProvider,
    val decor: HandDrawer,
) {
    /**
     * Does nothing for a null or recycled bitmap. Any error while drawing is caught and dropped,
     * so one bad frame never reaches the caller.
     */
    fun drawFace(context: Context, bitmap: Bitmap?, size: Int) {
        if (bitmap == null) return
        try {
            val bitmap2 = if (bitmap.isRecycled) null else bitmap
            bitmap2?.let {
                // Clears to fully transparent so the previous frame's pixels do not show through.
                it.eraseColor(0)
                val canvas = Canvas(it)
                val armTicksPaint = Paint()
                armTicksPaint.isAntiAlias = true
                armTicksPaint.typeface = typefaces.getTypeface(settings.fontStyle)
                val s2 = size / 2.0f
                val mTextSize = 0.2f * s2
                // The centre comes from the bitmap height and is used for both x and y, so the
                // face is centred only on a square bitmap.
                val s22 = it.height / 2.0f
                decor.drawBackground(s2, s22, canvas, armTicksPaint)
                // One Paint object is reused under several names, so every later line inherits the
                // typeface, align and colour set before it.
                val textCenterX = armTicksPaint
                textCenterX.textAlign = Paint.Align.CENTER
                textCenterX.color = settings.labelColor
                textCenterX.textSize = mTextSize
                canvas.drawText(settings.label, s22, s22 - s2 / 2.2f, textCenterX)
                val segmentWidth = 0.5f * s2
                val calendar = Calendar.getInstance(Locale.getDefault())
                val textCenterX2 = textCenterX
                textCenterX2.textAlign = Paint.Align.CENTER
                // Clears any shader drawBackground may have left on the shared paint, so the date
                // draws in the flat date colour.
                textCenterX2.shader = null
                textCenterX2.color = settings.dateColor
                val simpleDateFormat = SimpleDateFormat("EEE", Locale.getDefault())
                val mText = simpleDateFormat.format(calendar.time).uppercase(Locale.getDefault())

                val monthPattern = "MMM"
                // Cuts the weekday to three characters, e.g. a longer abbreviation becomes its
                // first three letters.
                val mCndome = if (mText.length > 3) mText.substring(0, 3) else mText
                textCenterX2.textSize = mTextSize
                // The same formatter is reused, so the weekday must be formatted before its
                // pattern is replaced.
                simpleDateFormat.applyLocalizedPattern(monthPattern)
                val mText2 = simpleDateFormat.format(calendar.time).uppercase(Locale.getDefault())
                simpleDateFormat.applyLocalizedPattern("dd")
                // The date reads weekday, day and month, e.g. "MON, 05 JAN", placed s2/2.2 below
                // the centre.
                canvas.drawText(WidgetUtils.localizeDigits(settings, "$mCndome, ${simpleDateFormat.format(calendar.time)} $mText2"), s22, s22 + s2 / 2.2f, textCenterX2)
                val mTextPaint = textCenterX2
                mTextPaint.color = settings.digitalClockColor
                val is24HourFormat = DateFormat.is24HourFormat(context)
                if (is24HourFormat) {
                    simpleDateFormat.applyLocalizedPattern("HH:mm")
                } else {
                    simpleDateFormat.applyLocalizedPattern("hh:mm")
                }
                val mText4 = simpleDateFormat.format(calendar.time)
                mTextPaint.textAlign = Paint.Align.CENTER
                mTextPaint.textSize = segmentWidth
                val numericLabel = WidgetUtils.localizeDigits(settings, mText4)
                // The time is drawn s2/12 left of and below the centre; with size 400, s2 is 200,
                // which gives about 16.7 px each way.
                canvas.drawText(numericLabel, s22 - s2 / 12.0f, s22 + s2 / 12.0f, mTextPaint)
                if (!is24HourFormat) {
                    simpleDateFormat.applyLocalizedPattern("a")
                    var mCndome2 = simpleDateFormat.format(calendar.time)
                    // Long locale-specific day period markers are replaced by AM/PM
                    if (mCndome2.length > 2) mCndome2 = if (calendar.get(Calendar.HOUR_OF_DAY) < 12) "AM" else "PM"
                    // Measured while textSize is still the time size, so the marker sits just
                    // right of the time digits.
                    val measureText = mTextPaint.measureText(mText4)
                    mTextPaint.textSize = s2 / 9.0f
                    mTextPaint.textAlign = Paint.Align.LEFT
                    canvas.drawText(mCndome2, s22 + (measureText / 2.1f), s22 - (s2 / 2.0f * 0.355f), mTextPaint)
                }
                if (settings.isBatteryShow) {
                    // The mark is 0.12 * size wide; subtracting half of that centres it
                    // horizontally.
                    decor.drawBadge(it.width / 2.0f - (size * 0.12f) / 2.0f, (it.height / 2.0f) + (s2 * 0.55f), size, canvas, mTextPaint)
                }
            }
        } catch (e: Throwable) {
            // The failed frame is dropped; the next call draws again.
        }
    }
}
