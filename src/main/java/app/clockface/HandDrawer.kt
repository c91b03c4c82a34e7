package app.clockface

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.EmbossMaskFilter
import android.graphics.MaskFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.os.BatteryManager
import android.text.format.DateFormat
import androidx.core.graphics.ColorUtils
import app.callbacks.WidgetUtils.localizeDigits
import config.WatchSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The parts the clock faces share: dial plate, rim with label, digital time and date, battery
 * badge, hour and minute hands, and the hand paths. The centre x of a face is its radius.
 */
class HandDrawer(private val context: Context, private val settings: WatchSettings) {

    /** Dial plate in the background colour, lighter towards the centre. Leaves no shader on the paint. */
    fun drawBackground(cx: Float, cy: Float, canvas: Canvas, paint: Paint) {
        val base = settings.backgroundColor
        paint.style = Paint.Style.FILL
        // The centre is a quarter of the way to white and fades to the plain colour at radius cx.
        // The plate is 97 % of that, so the rim stroke covers its edge.
        paint.shader = RadialGradient(cx, cy, cx, ColorUtils.blendARGB(base, Color.WHITE, 0.25f), base, Shader.TileMode.CLAMP)
        canvas.drawCircle(cx, cy, cx * 0.97f, paint)
        paint.shader = null
    }

    /** Rim, the label above the centre, and the digital time and the date when they are shown. */
    fun drawLabels(canvas: Canvas, paint: Paint, radius: Float, cy: Float, context: Context) {
        paint.style = Paint.Style.STROKE
        // The rim is 2 % of the radius, so a 200 px radius gives a 4 px stroke centred 194 px out.
        paint.strokeWidth = radius * 0.02f
        paint.color = settings.dialerNumberColor
        canvas.drawCircle(radius, cy, radius * 0.97f, paint)
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = radius * 0.1f
        paint.color = settings.labelColor
        // With a radius of 200, the label sits 70 px above the centre, the time 40 px above, and
        // the date 64 px below.
        canvas.drawText(settings.label, radius, cy - radius * 0.35f, paint)
        // One reading serves both the time and the date, so the two cannot fall on different sides
        // of midnight.
        val now = Calendar.getInstance().time
        if (settings.isDigitalClockShow) {
            paint.color = settings.digitalClockColor
            // The choice follows the system 12/24-hour setting, not the locale.
            val pattern = if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"
            canvas.drawText(localizeDigits(settings, SimpleDateFormat(pattern, Locale.getDefault()).format(now)), radius, cy - radius * 0.2f, paint)
        }
        if (settings.isDateShow) {
            paint.color = settings.dateColor
            val date = SimpleDateFormat("EEE, dd MMM", Locale.getDefault()).format(now).uppercase(Locale.getDefault())
            canvas.drawText(localizeDigits(settings, date), radius, cy + radius * 0.32f, paint)
        }
    }

    /** Battery gauge with its top-left corner at x, y, 12 % of the dial size wide, filled to the charge level. */
    fun drawBattery(x: Float, y: Float, size: Int, canvas: Canvas, paint: Paint) {
        val w = size * 0.12f
        val h = w / 2f
        // A null receiver returns the sticky battery intent without registering. If that comes
        // back null, the level is 0 and the gauge is drawn empty.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // The level over the scale gives a fraction, so 45 of 100 is 0.45. A missing scale counts
        // as 100.
        val level = battery?.let { it.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / it.getIntExtra(BatteryManager.EXTRA_SCALE, 100).toFloat() } ?: 0f
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = h * 0.1f
        paint.color = settings.batteryColor
        canvas.drawRect(x, y, x + w, y + h, paint)
        // The terminal nub juts 6 % of the width past the right edge, over the middle 40 % of the
        // height.
        canvas.drawRect(x + w, y + h * 0.3f, x + w * 1.06f, y + h * 0.7f, paint)
        paint.style = Paint.Style.FILL
        paint.color = settings.batteryLevelColor
        // Insets are 15 % of the height. With a size of 500, w is 60 and h is 30, so the inset is
        // 4.5 and a full charge fills 51 px.
        canvas.drawRect(x + h * 0.15f, y + h * 0.15f, x + h * 0.15f + (w - h * 0.3f) * level, y + h * 0.85f, paint)
    }

    /** Hour and minute hands for the current minute, with their markers when shown, and the centre cap. */
    fun drawMainHands(radius: Float, cy: Float, size: Int, canvas: Canvas, paint: Paint) {
        val now = Calendar.getInstance()
        val minute = now.get(Calendar.MINUTE)
        val hand = Path()
        val marker = Path()
        val mtx = Matrix()
        // The blur radius scales with the dial: 0.3 % of the size, 1.5 px at 500.
        val emboss = EmbossMaskFilter(floatArrayOf(1f, 1f, 1f), 0.25f, 5f, size * 0.003f)
        // The hour hand moves 30° per hour plus the minute fraction, so 3:30 gives 105°. The
        // minute hand moves 6° per minute. HOUR runs 0–11, so noon reads 0.
        val angles = listOf((now.get(Calendar.HOUR) + minute / 60f) * 30f to radius * 0.5f, minute * 6f to radius * 0.72f)
        for ((angle, length) in angles) {
            // The path is rebuilt on each pass because transform rotated it in place for the
            // previous hand.
            buildHandPath(hand, marker, radius, cy, length, radius * 0.06f, radius)
            // Positive angles turn clockwise about the dial centre in screen coordinates, starting
            // from 12.
            mtx.setRotate(angle, radius, cy)
            hand.transform(mtx)
            marker.transform(mtx)
            // The shadow is offset 0.5 % and 0.8 % of the size, which is 2.5 px and 4 px at 500.
            drawHandPath(canvas, paint, hand, marker, settings.minuteHourColor, settings.secondColor, settings.isShowHandMarker, emboss, size * 0.005f, size * 0.008f)
        }
        hand.reset()
        hand.addCircle(radius, cy, radius * 0.05f, Path.Direction.CW)
        // The cap reuses the hand path. The marker is passed but never drawn because showMarker is
        // false.
        drawHandPath(canvas, paint, hand, marker, settings.minuteHourColor, 0, false, emboss, size * 0.005f, size * 0.008f)
    }

    /**
     * Builds a hand pointing to 12 from cx, cy in the chosen hand style (0 classic: tapering from
     * width at the centre to the tip at length, 1 arrow, 2 slim), and a marker strip along its
     * outer half.
     */
    fun buildHandPath(hand: Path, marker: Path, cx: Float, cy: Float, length: Float, width: Float, radius: Float) {
        hand.reset()
        when (settings.handStyle) {
            1 -> {
                hand.addRect(cx - width / 6f, cy - length * 0.8f, cx + width / 6f, cy, Path.Direction.CW)
                hand.moveTo(cx - width * 0.7f, cy - length * 0.8f)
                hand.lineTo(cx, cy - length)
                hand.lineTo(cx + width * 0.7f, cy - length * 0.8f)
            }
            2 -> hand.addRect(cx - width / 5f, cy - length, cx + width / 5f, cy, Path.Direction.CW)
            else -> {
                hand.moveTo(cx - width / 2f, cy)
                hand.lineTo(cx - width / 6f, cy - length)
                hand.lineTo(cx + width / 6f, cy - length)
                hand.lineTo(cx + width / 2f, cy)
            }
        }
        hand.close()
        // With the width at 0.06 of the radius, this pivot circle is as wide as the hand base.
        hand.addCircle(cx, cy, width / 2f, Path.Direction.CW)
        marker.reset()
        // The marker runs from 45 % to 90 % of the length from the centre and is 1.6 % of the
        // radius wide.
        marker.addRect(cx - radius * 0.008f, cy - length * 0.9f, cx + radius * 0.008f, cy - length * 0.45f, Path.Direction.CW)
    }

    /** Fills the hand over a shadow offset by dx, dy, then its marker when showMarker is set. */
    fun drawHandPath(canvas: Canvas, paint: Paint, hand: Path, marker: Path, color: Int, markerColor: Int, showMarker: Boolean, mask: MaskFilter, dx: Float, dy: Float) {
        paint.style = Paint.Style.FILL
        // The shadow is drawn without the emboss. The filter left set from the previous call is
        // cleared first.
        paint.maskFilter = null
        paint.color = 0x55000000
        // Restoring the canvas keeps the shadow offset from moving the hand drawn next.
        canvas.save()
        canvas.translate(dx, dy)
        canvas.drawPath(hand, paint)
        canvas.restore()
        // The mask filter stays set on the paint after this method returns.
        paint.maskFilter = mask
        paint.color = color
        canvas.drawPath(hand, paint)
        if (showMarker) {
            paint.color = markerColor
            canvas.drawPath(marker, paint)
        }
    }
}
