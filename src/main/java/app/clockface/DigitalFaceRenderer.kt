package app.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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
    val hands: HandDrawer,
) {
    /**
     * Does nothing for a null or recycled bitmap. Any error while drawing is caught and dropped,
     * so one bad frame never reaches the caller.
     */
    fun drawFace(context: Context, bitmap: Bitmap?, size: Int) {
        if (bitmap == null) return
        try {
            val liveBitmap = if (bitmap.isRecycled) null else bitmap
            liveBitmap?.let {
                // Clears to fully transparent so the previous frame's pixels do not show through.
                it.eraseColor(Color.TRANSPARENT)
                val canvas = Canvas(it)
                val paint = Paint()
                paint.isAntiAlias = true
                paint.typeface = typefaces.getTypeface(settings.fontStyle)
                val radius = size / 2.0f
                val labelTextSize = 0.2f * radius
                // The centre comes from the bitmap height and is used for both x and y, so the
                // face is centred only on a square bitmap.
                val center = it.height / 2.0f
                hands.drawBackground(radius, center, canvas, paint)
                // One Paint object is reused for all the text, so every later line inherits the
                // typeface, align and colour set before it.
                paint.textAlign = Paint.Align.CENTER
                paint.color = settings.labelColor
                paint.textSize = labelTextSize
                canvas.drawText(settings.label, center, center - radius / 2.2f, paint)
                val timeTextSize = 0.5f * radius
                val calendar = Calendar.getInstance(Locale.getDefault())
                paint.textAlign = Paint.Align.CENTER
                // Clears any shader drawBackground may have left on the shared paint, so the date
                // draws in the flat date colour.
                paint.shader = null
                paint.color = settings.dateColor
                val simpleDateFormat = SimpleDateFormat("EEE", Locale.getDefault())
                val weekday = simpleDateFormat.format(calendar.time).uppercase(Locale.getDefault())

                val monthPattern = "MMM"
                // Cuts the weekday to three characters, e.g. a longer abbreviation becomes its
                // first three letters.
                val shortWeekday = if (weekday.length > 3) weekday.substring(0, 3) else weekday
                paint.textSize = labelTextSize
                // The same formatter is reused, so the weekday must be formatted before its
                // pattern is replaced.
                simpleDateFormat.applyLocalizedPattern(monthPattern)
                val month = simpleDateFormat.format(calendar.time).uppercase(Locale.getDefault())
                simpleDateFormat.applyLocalizedPattern("dd")
                // The date reads weekday, day and month, e.g. "MON, 05 JAN", placed radius/2.2 below
                // the centre.
                canvas.drawText(WidgetUtils.localizeDigits(settings, "$shortWeekday, ${simpleDateFormat.format(calendar.time)} $month"), center, center + radius / 2.2f, paint)
                paint.color = settings.digitalClockColor
                val is24HourFormat = DateFormat.is24HourFormat(context)
                if (is24HourFormat) {
                    simpleDateFormat.applyLocalizedPattern("HH:mm")
                } else {
                    simpleDateFormat.applyLocalizedPattern("hh:mm")
                }
                val time = simpleDateFormat.format(calendar.time)
                paint.textAlign = Paint.Align.CENTER
                paint.textSize = timeTextSize
                val localizedTime = WidgetUtils.localizeDigits(settings, time)
                // The time is drawn radius/12 left of and below the centre; with size 400, radius is 200,
                // which gives about 16.7 px each way.
                canvas.drawText(localizedTime, center - radius / 12.0f, center + radius / 12.0f, paint)
                if (!is24HourFormat) {
                    simpleDateFormat.applyLocalizedPattern("a")
                    var amPm = simpleDateFormat.format(calendar.time)
                    // Long locale-specific day period markers are replaced by AM/PM
                    if (amPm.length > 2) amPm = if (calendar.get(Calendar.HOUR_OF_DAY) < 12) "AM" else "PM"
                    // Measured while textSize is still the time size, so the marker sits just
                    // right of the time digits.
                    val timeWidth = paint.measureText(time)
                    paint.textSize = radius / 9.0f
                    paint.textAlign = Paint.Align.LEFT
                    canvas.drawText(amPm, center + (timeWidth / 2.1f), center - (radius / 2.0f * 0.355f), paint)
                }
                if (settings.isBatteryShow) {
                    // The mark is 0.12 * size wide; subtracting half of that centres it
                    // horizontally.
                    hands.drawBattery(it.width / 2.0f - (size * 0.12f) / 2.0f, (it.height / 2.0f) + (radius * 0.55f), size, canvas, paint)
                }
            }
        } catch (e: Throwable) {
            // The failed frame is dropped; the next call draws again.
        }
    }
}
