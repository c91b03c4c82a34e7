/*
 * Inflates one layout and closes the activity when its OK button is tapped; the button lookup goes
 * through a map created on first use, so later lookups of the same id skip findViewById.
 */
package com.prilavex.musicclock.activity;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.prilavex.musicclock.R;

import app.music.clock.ViewIds;

import h.b.k.h_2;

import java.util.HashMap;

public final class BatteryOptimizActivity extends h_2 {

    public HashMap viewCache;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_battery_optimization);
        ((MaterialButton) _$_findCachedViewById(ViewIds.btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BatteryOptimizActivity.this.finish();
            }
        });
    }

    /**
     * A null result is cached too, but get then returns null, so an id with no view falls through
     * to findViewById again on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
