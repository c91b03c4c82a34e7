/*
 * Renders a sparse clock face into a caller-supplied bitmap, and draws the second hand onto a
 * separate canvas. drawFace clears the bitmap, has HandDrawer paint the backdrop and strokes
 * twelve hour ticks. It then reuses the same paint for HandDrawer's labels, battery and main
 * hands, which go last so they cover the ticks. drawHands builds its own embossed paint and
 * rotates HandDrawer's hand paths to the current second. Exceptions in either method are caught
 * and discarded.
 */
package app.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.EmbossMaskFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import app.callbacks.WidgetUtils.getPointX
import app.callbacks.WidgetUtils.getPointY
import util.TypefaceProvider
import config.WatchSettings
import java.util.Calendar

/** Minimal clock face: hour ticks only, no numerals. */
class MinimalFaceRenderer(
    val settings: WatchSettings,
    val typefaces: TypefaceProvider,
    val hands: HandDrawer,
) {
    fun drawFace(context: Context, bitmap: Bitmap?, width: Int) {
        val s = settings
        runCatching {
            // This return inside the inline runCatching exits drawFace when the bitmap is null or
            // recycled.
            val liveBitmap = bitmap?.takeIf { !it.isRecycled } ?: return
            liveBitmap.eraseColor(android.graphics.Color.TRANSPARENT)
            val canvas = Canvas(liveBitmap)

            val paint = Paint().apply {
                isAntiAlias = true
                typeface = typefaces.getTypeface(s.fontStyle)
            }

            val radius = width / 2f
            // This is integer division: width 400 gives 6 px, and width 419 still gives 6 px.
            val tickWidth = (width / 60).toFloat()
            val centerX = radius
            val centerY = liveBitmap.height / 2f
            hands.drawBackground(centerX, centerY, canvas, paint) // backdrop
            // Hour ticks only
            paint.strokeCap = Paint.Cap.ROUND
            // No text is drawn in this method, so the alignment and colour set here simply carry
            // over to the paint that HandDrawer receives.
            paint.textAlign = Paint.Align.CENTER
            paint.color = s.dialerNumberColor
            // The loop visits all 60 minute positions but strokes only every fifth. That gives 12
            // ticks from 0.89 to 0.83 of the radius, each 12 px long when the radius is 200.
            for (i in 0 until 60) {
                val angle  = i * 6 * 0.017453292f
                if (i % 5 == 0) {
                    val startR = radius * 0.89f
                    val endR   = radius * 0.83f
                    paint.strokeWidth = tickWidth
                    canvas.drawLine(getPointX(angle, startR, centerY), getPointY(angle, startR, centerY), getPointX(angle, endR, centerY), getPointY(angle, endR, centerY), paint)
                }
            }
            hands.drawLabels(canvas, paint, radius, liveBitmap.height / 2.0f, context)
            if (s.isBatteryShow) hands.drawBattery(liveBitmap.width / 2.0f - (width * 0.12f / 2f), liveBitmap.height / 2.0f + radius * 0.45f, width, canvas, paint)
            // The main hands are drawn after the ticks, labels and battery so they lie on top.
            hands.drawMainHands(radius, liveBitmap.height / 2.0f, width, canvas, paint)

        }
    }

    /** Draws the second hand for the current time, with its optional tail and the centre cap. */
    fun drawHands(canvas: Canvas?, width: Int, cx: Float, cy: Float) {
        val s = settings
        if (canvas == null) return
        runCatching {
            val now = Calendar.getInstance()
            // Only whole seconds are read; 45 s gives a 270° rotation.
            val sec = now.get(Calendar.SECOND)
            val handPath = Path(); val markerPath = Path()
            // width / 2 is integer division; for width 400 the main hand is 156 px and the tail 40
            // px.
            val mainLen = (width / 2) * 0.78f; val tailLen = (width / 2) * 0.2f
            val handWidth = (width / 2) * 0.03f; val shadowX = width * 0.005f; val shadowY = width * 0.008f
            val emboss = EmbossMaskFilter(floatArrayOf(1f,1f,1f), 0.25f, 5f, width*0.003f)
            val rotation = Matrix(); val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { maskFilter = emboss; color = android.graphics.Color.RED }
            hands.buildHandPath(handPath, markerPath, cx, cy, mainLen, handWidth, (width / 2).toFloat())
            rotation.reset(); rotation.postRotate((sec*6).toFloat(), cx, cy); handPath.transform(rotation); markerPath.transform(rotation)
            hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
            if (s.isTailHandShow) {
                hands.buildHandPath(handPath, markerPath, cx, cy, tailLen, handWidth, (width / 2).toFloat())
                // The tail is rotated 30 seconds past the main hand, so it points exactly
                // opposite.
                rotation.reset(); rotation.postRotate(((sec+30)*6).toFloat(), cx, cy); handPath.transform(rotation); markerPath.transform(rotation)
                hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
            }
            val capRadius = (width / 2) * 0.04f
            // After reset the cap is just a circle of 0.04 × (width / 2), 8 px for width 400,
            // drawn over the hand roots.
            handPath.reset(); handPath.addCircle(cx, cy, capRadius, Path.Direction.CW)
            hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
        }
    }
}
