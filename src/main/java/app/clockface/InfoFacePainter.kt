/*
 * Renders an info-style clock face into a bitmap, and draws a minute progress arc with a seconds
 * bubble onto a canvas. drawInfoFace clears the bitmap and draws a background image clipped to a
 * circle, or a filled circle if the image step throws. It then draws the label, the date line, the
 * time with an AM/PM marker in 12-hour mode, and an optional battery item drawn by HandDrawer.
 * drawMinuteArcAndSeconds draws around any given center and reads the current minute and second
 * itself. Both methods wrap their work in runCatching, so a drawing error ends the call quietly
 * instead of propagating.
 */
package app.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.EmbossMaskFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import app.callbacks.WidgetUtils
import util.TypefaceProvider
import config.WatchSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Draws the info dial style — a round background image with the title,
 * date and time text, plus a minute arc with a seconds bubble.
 */
class InfoFacePainter(
    val settings: WatchSettings,
    val typefaces: TypefaceProvider,
    val hands: HandDrawer
) {

    fun drawInfoFace(context: Context, bitmap: Bitmap?, size: Int) {
        if (bitmap == null) return
        // An exception anywhere below is caught here and not rethrown, which can leave the bitmap
        // partly drawn.
        runCatching {
            // A recycled bitmap cannot be drawn into, and return@runCatching then ends the method
            // with nothing drawn.
            val liveBitmap = if (bitmap.isRecycled) null else bitmap
            if (liveBitmap == null) return@runCatching
            // Clearing to transparent first means nothing from an earlier drawing shows under the
            // new one.
            liveBitmap.eraseColor(Color.TRANSPARENT)
            val canvas = Canvas(liveBitmap)
            val screenPaint = Paint().also { p ->
                p.maskFilter = EmbossMaskFilter(floatArrayOf(1f, 1f, 1f), 0.5f, 5f, size * 0.003f)
                p.isAntiAlias = true
                p.strokeCap = Paint.Cap.ROUND
                p.textAlign = Paint.Align.CENTER
                p.color = Color.BLACK
            }

            // Half the bitmap height is used as both the x and the y of the center, so horizontal
            // placement is also taken from the height.
            val center = liveBitmap.height / 2f
            screenPaint.typeface = typefaces.getTypeface(settings.fontStyle)

            // Background image clipped to a circle inside the dial.
            val imageRadius = size / 2f * 0.87f

            // If loading or drawing the image fails, the circle is filled
            // with the fallback color instead.
            canvas.save()
            // This inner runCatching confines a load or draw error to the image step. If load
            // returns null instead of throwing, neither the image nor the fallback circle is
            // drawn.
            runCatching {
                val dialImage = util.BitmapLoader.load(context, settings.dialBackgroundResId)
                if (dialImage != null) {
                    // A rounded rectangle whose corner radius is half its side is a circle of
                    // imageRadius around the center, 174 px for size 400.
                    val imagePath = android.graphics.Path().apply {
                        val left = center - imageRadius
                        val top = center - imageRadius
                        val right = center + imageRadius
                        val bottom = center + imageRadius
                        addRoundRect(RectF(left, top, right, bottom), imageRadius, imageRadius,
                            android.graphics.Path.Direction.CW)
                    }
                    // Clipping before drawBitmap trims the square image to the circle, and
                    // canvas.restore below removes the clip so that later text is not cut by it.
                    canvas.clipPath(imagePath)
                    canvas.drawBitmap(
                        dialImage,
                        Rect(0, 0, dialImage.width, dialImage.height),
                        Rect((center - imageRadius).toInt(), (center - imageRadius).toInt(),
                            (center + imageRadius).toInt(), (center + imageRadius).toInt()),
                        screenPaint
                    )
                }
            }.onFailure {
                // The fallback circle uses the same embossed paint. Its color is replaced before
                // the title is drawn.
                screenPaint.color = settings.backgroundColor
                canvas.drawCircle(center, center, imageRadius, screenPaint)
            }
            canvas.restore()

            screenPaint.typeface = typefaces.getTypeface(settings.fontStyle)

            // Title above the time
            screenPaint.color = settings.labelColor
            screenPaint.textSize = size / 16f
            // The title baseline sits a third of imageRadius above center, so size 400 gives 200 -
            // 58 = 142 with a text size of 25.
            canvas.drawText(settings.label, center,
                center - imageRadius / 3f,
                screenPaint
            )

            // Calculate all metrics upfront
            val instance = Calendar.getInstance(Locale.getDefault())

            // Integer division: size 400 gives a stroke width of 2 and text sizes of 18, 80 and
            // 28.
            val timeStrokeWidth = (size / 175).toFloat()
            val dayLabelSize = (size / 22).toFloat()
            val timeLabelSize = (size / 5).toFloat()
            val dateLabelSize = (size / 14).toFloat()

            // Date line: day of week, day of month and month
            screenPaint.strokeWidth = timeStrokeWidth
            screenPaint.color = settings.dateColor
            screenPaint.textSize = dayLabelSize
            val fullDayName = SimpleDateFormat("EEE", Locale.getDefault()).format(instance.time).uppercase(Locale.getDefault())
            // The weekday abbreviation is uppercased and cut to three characters when the locale's
            // short form is longer.
            val shortDay = if (fullDayName.length > 3) fullDayName.substring(0, 3) else fullDayName
            screenPaint.style = Paint.Style.FILL
            screenPaint.textSize = dateLabelSize
            val fullMonth = SimpleDateFormat("MMM", Locale.getDefault()).format(instance.time).uppercase(Locale.getDefault())
            // The line reads weekday, two-digit day, then uppercased month. It is drawn at
            // dateLabelSize, a third of imageRadius below center, mirroring the title, and the
            // whole string goes through localizeDigits.
            canvas.drawText(
                WidgetUtils.localizeDigits(settings, "$shortDay, ${SimpleDateFormat("dd", Locale.getDefault()).format(instance.time)} $fullMonth"),
                center, center + imageRadius / 3f, screenPaint
            )

            // Time, drawn slightly left of and below the center
            screenPaint.color = settings.digitalClockColor
            // The device's 12/24-hour setting picks the pattern: HH gives 00–23 and hh gives
            // 01–12, both zero-padded.
            val is24h = android.text.format.DateFormat.is24HourFormat(context)
            val timeString = if (is24h)
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(instance.time)
            else
                SimpleDateFormat("hh:mm", Locale.getDefault()).format(instance.time)
            screenPaint.textAlign = Paint.Align.CENTER
            screenPaint.textSize = timeLabelSize
            // The time is centered imageRadius/12 left of and below the center, about 14.5 px for
            // size 400.
            canvas.drawText(WidgetUtils.localizeDigits(settings, timeString),
                center - imageRadius / 12f,
                center + imageRadius / 12f,
                screenPaint
            )

            if (!is24h) {
                // A locale marker longer than two characters is replaced by AM or PM, chosen from
                // HOUR_OF_DAY.
                var amPm = SimpleDateFormat("a", Locale.getDefault()).format(instance.time)
                if (amPm.length > 2) {
                    amPm = if (instance.get(Calendar.HOUR_OF_DAY) < 12) "AM" else "PM"
                }
                // The width is measured while the paint still has the time's text size. Measuring
                // after the size change below would place the marker wrongly.
                val timeWidth = screenPaint.measureText(timeString)
                // The marker is smaller, about 19 px for size 400. It is left-aligned
                // timeWidth/2.3 right of center, with its baseline 0.1775 of imageRadius above
                // center.
                screenPaint.textSize = imageRadius / 9f
                screenPaint.textAlign = Paint.Align.LEFT
                // Position AM/PM relative to the time block
                canvas.drawText(amPm, center + (timeWidth / 2.3f),
                    center - (imageRadius / 2f * 0.355f),
                    screenPaint
                )
            }

            if (settings.isBatteryShow) {
                // The x is shifted left of the horizontal center by 0.06 of size, half of 0.12
                // size. The y is 0.45 of imageRadius below center.
                hands.drawBattery(
                    liveBitmap.width / 2f - size * 0.12f / 2f,
                    liveBitmap.height / 2f + imageRadius * 0.45f,
                    size, canvas, screenPaint
                )
            }
        }
    }

    /**
     * A null canvas only skips the draw calls through ?., and any exception is swallowed by
     * runCatching.
     */
    fun drawMinuteArcAndSeconds(canvas: Canvas?, size: Int, cx: Float, cy: Float) {
        val deg = 360
        runCatching {
            val calendar = Calendar.getInstance()
            val minute = calendar.get(Calendar.MINUTE)

            // The half-size is an integer. For size 400 the radius is 200, the track spans 150 to
            // 200, trackWidth is 50 and the arc stroke is about 8.3.
            val radius = size / 2
            val trackInnerRadius = 0.75f * radius
            val trackWidth = radius - trackInnerRadius
            // Minute 15 gives a 90 degree sweep, and minute 0 gives an empty arc.
            val arcSweep = (minute.toFloat() / 60f) * deg
            val strokeWidth = trackWidth / 6f
            val radiusOffset = (1.0f - 0.75f) / 2f
            // The track sits midway in the outer quarter of the half-size: 0.875 of it, e.g. 175
            // for a half-size of 200.
            val trackRadius = radiusOffset * radius + trackInnerRadius

            val arcPaint = Paint().apply {
                isAntiAlias = true
                color = settings.secondColor
                style = Paint.Style.STROKE
                strokeCap = Paint.Cap.ROUND
                this.strokeWidth = strokeWidth
            }
            val rect = RectF(
                cx - trackRadius, cy - trackRadius,
                cx + trackRadius, cy + trackRadius
            )
            // In Android, 270 degrees is the top of the circle and sweeps go clockwise, so the arc
            // grows clockwise from twelve.
            canvas?.drawArc(rect, 270f, arcSweep, false, arcPaint)

            // Seconds bubble on the outer track
            val bubbleDistance = radius * 0.87f

            // The bubble text size is radius/8.8, about 22.7 for radius 200.
            val paint = Paint().also { p ->
                p.textSize = radius / 8.8f
                p.color = settings.digitalClockColor
                p.textAlign = Paint.Align.CENTER
                p.typeface = typefaces.getTypeface(settings.fontStyle)
            }
            // The seconds come from a separate Calendar read, not from the one that gave the
            // minute.
            val seconds = Calendar.getInstance().get(Calendar.SECOND)
            // Each second is six degrees, and multiplying by π/180 gives radians, so second 15 is
            // about 1.571.
            val secondAngle = seconds * 6 * 0.017453292f
            // Values below ten get a leading zero: 7 becomes 07 and 0 becomes 00.
            val secondText = if (seconds != 0 && seconds >= 10) seconds.toString() else "0$seconds"
            val bubbleX = WidgetUtils.getPointX(secondAngle, bubbleDistance, cx)
            val bubbleY = WidgetUtils.getPointY(secondAngle, bubbleDistance, cy)

            // One paint first fills the bubble in secondColor, then outlines it 3 px wide in
            // digitalClockColor. The bubble radius is half the track width, 25 px for size 400.
            arcPaint.style = Paint.Style.FILL
            canvas?.drawCircle(bubbleX, bubbleY, trackWidth / 2f, arcPaint)
            arcPaint.style = Paint.Style.STROKE
            arcPaint.color = settings.digitalClockColor
            arcPaint.strokeWidth = 3f
            canvas?.drawCircle(bubbleX, bubbleY, trackWidth / 2f, arcPaint)

            // Center the text vertically on the bubble
            if (canvas != null) {
                val text = WidgetUtils.localizeDigits(settings, secondText)
                // Because ascent is negative, subtracting this term moves the baseline down so the
                // digits sit near the bubble's middle.
                canvas.drawText(text, bubbleX, bubbleY - (paint.ascent() + paint.descent() / 2) / 2f, paint)
            }
        }
    }
}
