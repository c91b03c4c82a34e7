/*
 * Speaks the current time when the second tap of a double tap goes down, if the isspeak preference
 * allows it. Every callback returns false, so no touch is marked as consumed.
 */
package com.prilavex.musicclock.service;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prilavex.musicclock.AppMusicClocks;

import app.clock.common.prefs.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Runs on every event of the second tap; only its down speaks, so once per gesture.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && AppPreferences.preferences.getBoolean("isspeak", true)) {
            // is12hr picks text such as "03:07 PM" over "15:07"; Locale.US keeps the digits and
            // the AM/PM marker in English whatever the device locale.
            SimpleDateFormat format = AppPreferences.preferences.getBoolean("is12hr", true)
                    ? new SimpleDateFormat("hh:mm a", Locale.US)
                    : new SimpleDateFormat("HH:mm", Locale.US);

            String timeIs = format.format(Calendar.getInstance().getTime());
            AppMusicClocks.Companion.getInstance().speak(timeIs);
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }
}
