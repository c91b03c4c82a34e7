package util

import android.graphics.Bitmap
import android.graphics.Canvas

/** Draws a clock bitmap centred at cx, cy. */
class ClockUtil {
    fun draw(canvas: Canvas?, bitmap: Bitmap?, cx: Float, cy: Float) {
        // Drawing a recycled bitmap throws, so it is skipped like a missing one.
        if (canvas == null || bitmap == null || bitmap.isRecycled) return
        // For example, a 200x100 bitmap at (540, 960) is drawn from (440, 910).
        canvas.drawBitmap(bitmap, cx - bitmap.width / 2f, cy - bitmap.height / 2f, null)
    }
}
