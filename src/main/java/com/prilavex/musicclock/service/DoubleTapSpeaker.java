/*
 * Speaks the current time when the second tap of a double tap goes down and the isspeak preference
 * is on; every callback returns false, so the gesture is never consumed.
 */
package com.prilavex.musicclock.service;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prilavex.musicclock.AppMusicClocks;

import clockapp.feature.clock.prefs.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import m.f.b.Intrinsics;

public final class DoubleTapSpeaker implements GestureDetector.OnDoubleTapListener {

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (e == null) {
            Intrinsics.f("e");
            throw null;
        }
        // Speaking happens in onDoubleTapEvent, which also sees this second down.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (e == null) {
            Intrinsics.f("e");
            throw null;
        }
        // This runs for each event of the second tap; only its down speaks, once per double tap.
        if(e.getActionMasked() == MotionEvent.ACTION_DOWN && AppPreferences.INSTANCE.getBoolean("isspeak", true)) {
            SimpleDateFormat simpleDateFormat;
            // is12hr defaults to true; at 14:05 the 12-hour pattern gives "02:05 PM" and the
            // 24-hour one gives "14:05", and Locale.US fixes the digits and AM/PM text whatever
            // the device locale.
            if(AppPreferences.INSTANCE.getBoolean("is12hr", true)) {
                simpleDateFormat= new SimpleDateFormat("hh:mm a", Locale.US);
            } else {
                simpleDateFormat= new SimpleDateFormat("HH:mm", Locale.US);
            }
            Calendar calendar = Calendar.getInstance();
            Intrinsics.b(
                calendar, "Calendar.getInstance()");
            String timeIs = simpleDateFormat.format(calendar.getTime());

            Intrinsics.b(timeIs, "timeIs");
            // Hands the formatted text to speak on the application instance returned by
            // getInstance.
            AppMusicClocks.Companion.getInstance().speak(timeIs);
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (event == null) {
            Intrinsics.f("e");
            throw null;
        }
        // Single taps are recognised but nothing is done with them.
        return false;
    }
}
