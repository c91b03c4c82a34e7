package touch

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Feeds a wallpaper's touch events to a gesture detector and runs the action on a double tap, as
 * the older version's double-tap listener did.
 */
class TouchHandler(context: Context, private val action: () -> Unit) {

    /**
     * The GestureDetector times taps through a Handler, so this needs a thread with a Looper.
     */
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            action()
            return true
        }
    })

    fun handle(event: MotionEvent) {
        // The result is dropped, so callers cannot tell whether the event was consumed.
        detector.onTouchEvent(event)
    }
}
