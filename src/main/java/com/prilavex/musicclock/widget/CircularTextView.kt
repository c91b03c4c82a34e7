package com.prilavex.musicclock.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A round colour swatch: a circle filled with the colour of [setSolidColor], with a grey rim so a
 * white swatch shows on a white screen.
 */
class CircularTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rim = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.GRAY
        strokeWidth = 2f
    }

    fun setSolidColor(color: Int) {
        fill.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the circle, so subtracting its full 2px width keeps the rim
        // inside the view. For example, 48x40 gives radius 20 - 2 = 18.
        val radius = minOf(width, height) / 2f - rim.strokeWidth
        canvas.drawCircle(width / 2f, height / 2f, radius, fill)
        canvas.drawCircle(width / 2f, height / 2f, radius, rim)
        // The text is drawn last, over the swatch.
        super.onDraw(canvas)
    }
}
