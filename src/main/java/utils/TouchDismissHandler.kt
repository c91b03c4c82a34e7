package utils

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

/**
 * Passes every touch on [view] to [detector] and tells [dismissListener] when the view is double
 * tapped or long pressed.
 */
class TouchDismissHandler(view: View, private val detector: GestureDetectorCompat) {

    /**
     * While null, gestures still reach the detector; a dismissal is simply not reported.
     */
    var dismissListener: OnDismissListener? = null

    interface OnDismissListener {
        fun onDismiss(view: View, source: DismissSource)
    }

    enum class DismissSource { DOUBLE_TAP, LONG_TAP }

    /**
     * A separate detector, so the caller's detector keeps its own listener.
     */
    private val dismissDetector = GestureDetectorCompat(view.context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                dismissListener?.onDismiss(view, DismissSource.DOUBLE_TAP)
                return true
            }

            // Fires while the finger is still down, and nothing stops the rest of the gesture
            // reaching both detectors.
            override fun onLongPress(e: MotionEvent) {
                dismissListener?.onDismiss(view, DismissSource.LONG_TAP)
            }
        })

    init {
        // Always true: a view that does not claim the touch-down gets no more of the gesture, so
        // no double tap or long press would be seen.
        view.setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            // Both detectors see every event, the caller's first.
            dismissDetector.onTouchEvent(event)
            true
        }
    }
}
