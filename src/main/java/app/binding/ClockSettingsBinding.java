/*
 * Holds five views under a ConstraintLayout root: a seek bar, a ViewClock, two floating action
 * buttons and an inner ConstraintLayout. Everything is passed to the constructor, and there is no
 * inflate or bind method.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilavex.musicclock.widget.ViewClock;

public final class ClockSettingsBinding implements ViewBinding {
  // Always 0 here; getRoot() picks the root view by it.
  public final int variant;

  @NonNull
  public final ConstraintLayout rootView;

  /**
   * These fields are typed View even though the constructor requires specific widgets, so callers
   * must cast back, for example to AppCompatSeekBar, before using widget-specific methods.
   */
  @NonNull
  public final View seekBar;

  @NonNull
  public final View clockView;

  @NonNull
  public final View fabStart;

  @NonNull
  public final View fabEnd;

  @NonNull
  public final View contentLayout;

  public ClockSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSeekBar seekBar, @NonNull ViewClock clockView,
      @NonNull FloatingActionButton fabStart, @NonNull FloatingActionButton fabEnd,
      @NonNull ConstraintLayout contentLayout) {
    this.variant = 0;
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.clockView = clockView;
    this.fabStart = fabStart;
    this.fabEnd = fabEnd;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    // With only a default branch, every variant value returns rootView.
    switch (variant) {
      default:
        return rootView;
    }
  }

}
