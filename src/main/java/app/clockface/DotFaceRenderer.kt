/*
 * Renders a clock face with dot marks into a caller-supplied bitmap, and draws the second hand
 * onto a separate canvas. drawFace clears the bitmap and lets HandDrawer paint the backdrop. It
 * then places 60 dots and optional numerals with one paint, and passes that paint to HandDrawer
 * for labels, battery and the main hands, drawn last on top. drawHands builds its own paint and
 * rotates HandDrawer's hand paths by the current second. Each call rebuilds its paint and paths,
 * and runCatching swallows any exception, which can leave a partial drawing.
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
import app.callbacks.WidgetUtils.localizeDigits
import util.TypefaceProvider
import config.WatchSettings
import java.util.Calendar

/**
 * Clock face with round dots as minute marks, larger dots at the hours,
 * and optional hour numerals.
 */
class DotFaceRenderer(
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
                strokeCap = Paint.Cap.ROUND
                textAlign = Paint.Align.CENTER
            }

            val centerY = liveBitmap.height / 2f
            paint.typeface = typefaces.getTypeface(s.fontStyle)
            val radius = width / 2f
            val centerX = radius
            // The backdrop is drawn first so the dots and numerals land over it. Its centre x
            // comes from width and its y from the bitmap height.
            hands.drawBackground(centerX, centerY, canvas, paint) // backdrop
            paint.strokeCap = Paint.Cap.ROUND
            paint.textSize = radius * 0.18f
            paint.color = s.dialerNumberColor
            val showNumerals = s.isShowDialerNumber
            // All dots sit on a ring at 0.89 of the radius. Every fifth dot, at an hour position,
            // has twice the radius: 3.6 px against 1.8 px when the radius is 200. The paint keeps
            // its default fill style, so the dots are solid.
            for (i in 0 until 60) {
                val angle  = i * 6 * 0.017453292f
                val ringRadius   = radius * 0.89f
                val dotRadius = if (i % 5 == 0) radius * 0.018f else radius * 0.009f
                canvas.drawCircle(getPointX(angle, ringRadius, centerY), getPointY(angle, ringRadius, centerY), dotRadius, paint)
                // i/5 gives the hour, with 0 mapped to 12, and every numeral sits on one ring at
                // 0.72 of the radius.
                if (i % 5 == 0 && showNumerals) {
                    val position = i / 5
                    val hour = if (position == 0) 12 else position
                    val digitR = radius * 0.72f
                    var numeralX = getPointX(angle, digitR, centerY)
                    val numeralY = getPointY(angle, digitR, centerY)
                    val nudge = radius * 0.018f
                    // With radius 200 the nudge is 3.6 px, so 3 and 10 move 7.2 px right and 9
                    // moves 7.2 px left.
                    when (hour) {
                        10 -> numeralX += 2 * nudge
                        3  -> numeralX += 2 * nudge
                        2  -> numeralX += nudge
                        4  -> numeralX += nudge
                        9  -> numeralX -= 2 * nudge
                        8  -> numeralX -= nudge
                    }
                    // Only half the descent is used here: ascent −30 and descent 8 give (4 − 30) /
                    // 2 = −13, so the baseline lands 13 px below numeralY.
                    val textBaselineY = numeralY - (paint.descent() / 2f + paint.ascent()) / 2f
                    canvas.drawText(localizeDigits(s, hour.toString()), numeralX, textBaselineY, paint)
                }
            }
            hands.drawLabels(canvas, paint, radius, liveBitmap.height / 2.0f, context)
            if (s.isBatteryShow) hands.drawBattery(liveBitmap.width / 2.0f - (width * 0.12f / 2f), liveBitmap.height / 2.0f + radius * 0.45f, width, canvas, paint)
            // The main hands come last so they cover dots, numerals, labels and battery.
            hands.drawMainHands(radius, liveBitmap.height / 2.0f, width, canvas, paint)

        }
    }

    /** Draws the second hand for the current time, with its optional tail and the centre cap. */
    fun drawHands(canvas: Canvas?, width: Int, cx: Float, cy: Float) {
        val s = settings
        if (canvas == null) return
        runCatching {
            val now = Calendar.getInstance()
            // Only whole seconds are read, so each second is one 6° step.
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
                // The tail is rotated 30 seconds further, a 180° offset, so at 10 s it points at
                // 240°.
                rotation.reset(); rotation.postRotate(((sec+30)*6).toFloat(), cx, cy); handPath.transform(rotation); markerPath.transform(rotation)
                hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
            }
            val capRadius = (width / 2) * 0.04f
            // handPath is reset so the cap is a plain circle of radius 0.04 × (width / 2), drawn
            // last.
            handPath.reset(); handPath.addCircle(cx, cy, capRadius, Path.Direction.CW)
            hands.drawHandPath(canvas, paint, handPath, markerPath, s.secondColor, 0, false, emboss, shadowX, shadowY)
        }
    }

}
