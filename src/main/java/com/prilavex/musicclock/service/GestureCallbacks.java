/*
 * Supplies the OnGestureListener that a GestureDetector needs, doing nothing for every gesture and
 * returning false wherever a result is expected, after rejecting null events.
 */
package com.prilavex.musicclock.service;

import android.view.GestureDetector;
import android.view.MotionEvent;

import m.f.b.Intrinsics;

public final class GestureCallbacks implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent event) {
        if (event == null) {
            Intrinsics.f("e");
            throw null;
        }
        return false;
    }

    @Override
    public boolean onFling(
        MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
        // Both fling events must be non-null; the velocities are ignored.
        if (e1 == null) {
            Intrinsics.f("e1");
            throw null;
        }
        if (e2 == null) {
            Intrinsics.f("e2");
            throw null;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Long press only checks its event and does nothing more.
        if (event == null) {
            Intrinsics.f("e");
            throw null;
        }
    }

    @Override
    public boolean onScroll(
        MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Both scroll events must be non-null; the distances are ignored.
        if (e1 == null) {
            Intrinsics.f("e1");
            throw null;
        }
        if (e2 == null) {
            Intrinsics.f("e2");
            throw null;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        // Show press only checks its event.
        if (event == null) {
            Intrinsics.f("e");
            throw null;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Returns false, so the tap-up is not reported as handled.
        if (event == null) {
            Intrinsics.f("e");
            throw null;
        }
        return false;
    }
}
