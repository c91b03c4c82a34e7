/*
 * Holds the two knob positions as minutes of the day, loaded in init from the stored start and end
 * times. onDraw turns minutes into angles at a quarter degree per minute and draws the ring, the
 * arc from start to end, four hour labels and the knobs. onTouchEvent picks a knob on ACTION_DOWN,
 * moves it to the touched time on every event of the gesture, and passes both times as "HH:mm" to
 * the listener. Nothing here writes back to the settings.
 */
package com.prilavex.musicclock.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.di.ViewInjectorBase
import dagger.hilt.android.internal.managers.ViewComponentManager
import repository.CommonRepository
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Picks the start and end time ("HH:mm") of the time announcements on a 24-hour ring: the user
 * drags the start or the end knob; the arc between them is the time the clock speaks.
 */
class CircleAlarmTimerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * A fun interface, so a Kotlin lambda can be passed to setOnTimeChangedListener.
     */
    fun interface OnTimeChangedListener {
        fun onTimeChanged(start: String, end: String)
    }

    /**
     * Injected at the top of init, which reads it immediately afterwards.
     */
    lateinit var commonRepository: CommonRepository

    private var listener: OnTimeChangedListener? = null
    // Minutes of the day of the two knobs.
    private var startMinutes: Int
    /**
     * No initializer is needed because init assigns both knobs.
     */
    private var endMinutes: Int
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture, so a drag never switches knobs
     * midway.
     */
    private var dragsStart = true

    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.LTGRAY }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.rgb(63, 81, 181) }
    private val startKnob = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(76, 175, 80) }
    private val endKnob = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(244, 67, 54) }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textAlign = Paint.Align.CENTER }

    init {
        (ViewComponentManager(this, false).generatedComponent() as ViewInjectorBase)
            .injectCircleAlarmTimerView(this)
        startMinutes = toMinutes(commonRepository.settings.speakTimeStartTime)
        endMinutes = toMinutes(commonRepository.settings.speakTimeEndTime)
    }

    fun setOnTimeChangedListener(listener: OnTimeChangedListener) {
        this.listener = listener
    }

    /**
     * Parses "HH:mm": "07:30" gives 7 * 60 + 30 = 450. A string without a colon, or with
     * non-digits, throws.
     */
    private fun toMinutes(time: String): Int =
        time.split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    /**
     * Locale.US keeps the digits ASCII on every device; 450 gives "07:30".
     */
    private fun format(minutes: Int) = String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60)

    /**
     * 80% of half the shorter side: a 500 by 400 view gets 160, leaving room for the stroke and
     * the knobs.
     */
    private val radius get() = minOf(width, height) / 2f * 0.8f

    // 00:00 at the top, clockwise.
    private fun angleOf(minutes: Int) = Math.toRadians(minutes / 4.0 - 90)

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = radius
        ring.strokeWidth = r * 0.12f
        arc.strokeWidth = r * 0.12f
        text.textSize = r * 0.12f
        canvas.drawCircle(cx, cy, r, ring)
        // Clockwise length from start to end, wrapped past midnight. 22:00 (1320) to 07:00 (420)
        // gives (420 - 1320 + 1440) % 1440 = 540 minutes, which is 135 degrees; equal times give
        // no arc.
        val sweep = ((endMinutes - startMinutes + 1440) % 1440) / 4f
        // drawArc takes degrees with 0 at three o'clock, so -90 moves 00:00 to the top, as in
        // angleOf.
        canvas.drawArc(RectF(cx - r, cy - r, cx + r, cy + r), startMinutes / 4f - 90, sweep, false, arc)
        // Labels 0, 6, 12 and 18 sit at 75% of the radius. Adding a third of the text size lowers
        // the baseline so the digits sit roughly centred on their point.
        for (hour in 0 until 24 step 6) {
            val angle = angleOf(hour * 60)
            canvas.drawText(hour.toString(), cx + r * 0.75f * cos(angle).toFloat(), cy + r * 0.75f * sin(angle).toFloat() + text.textSize / 3, text)
        }
        // The end knob is drawn second, so it covers the start knob where they overlap.
        for ((minutes, paint) in listOf(startMinutes to startKnob, endMinutes to endKnob)) {
            val angle = angleOf(minutes)
            canvas.drawCircle(cx + r * cos(angle).toFloat(), cy + r * sin(angle).toFloat(), r * 0.1f, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        // Minutes of the day at the touched angle, to the nearest 5 minutes.
        val minutes = ((Math.toDegrees(atan2(dy, dx).toDouble()) + 90 + 360) % 360 * 4 / 5).toInt() * 5 % 1440
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Touches inside half the radius are refused. Returning false on ACTION_DOWN means the
            // rest of that gesture is not delivered to this view.
            if (hypot(dx, dy) < radius * 0.5f) return false
            // Signed distance around the ring in -720..719 minutes, taking the short way: a touch
            // at 10 with start at 1430 gives floorMod(-700, 1440) - 720 = 20. The closer knob
            // wins, and a tie goes to start.
            val toStart = Math.floorMod(minutes - startMinutes + 720, 1440) - 720
            val toEnd = Math.floorMod(minutes - endMinutes + 720, 1440) - 720
            dragsStart = Math.abs(toStart) <= Math.abs(toEnd)
        }
        // Runs for the down event too, so a tap alone moves the chosen knob to the tapped time.
        if (dragsStart) startMinutes = minutes else endMinutes = minutes
        listener?.onTimeChanged(format(startMinutes), format(endMinutes))
        invalidate()
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true
    }
}
