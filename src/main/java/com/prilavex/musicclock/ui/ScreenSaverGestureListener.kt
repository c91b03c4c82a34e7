/*
 * Implements GestureDetector.OnGestureListener so that it reacts to nothing: each callback returns
 * false or has an empty body. A detector built with it handles no basic gestures, and only a
 * separately set double-tap listener acts.
 */
package com.prilavex.musicclock.ui

import android.view.GestureDetector
import android.view.MotionEvent

class ScreenSaverGestureListener : GestureDetector.OnGestureListener {
    /**
     * Returning false here reports the down event as not handled to whoever called onTouchEvent.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
        //no code
    }

    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }
}
