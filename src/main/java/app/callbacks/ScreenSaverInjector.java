/*
 * Runs injection for HiltScreenSaverActivity when its context becomes available. The listener is
 * registered in that activity's constructor. It sets the shared injected flag, casts the generated
 * component to ScreenSaverInjectTarget, and calls its injection method.
 */
package app.callbacks;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.prilavex.musicclock.ui.ScreenSaverActivity;

public final class ScreenSaverInjector implements OnContextAvailableListener {
  public final HiltScreenSaverActivity activity;

  @Override
  public final void onContextAvailable(Context context) {
    HiltScreenSaverActivity activity = this.activity;
    // The flag makes injection happen at most once per activity instance.
    if (!activity.injected) {
      activity.injected = true;
      ScreenSaverInjectTarget injectTarget =
        ((ScreenSaverInjectTarget) activity.generatedComponent());
      ScreenSaverActivity unsafeCast =
        ((ScreenSaverActivity) activity);
      injectTarget.injectScreenSaverActivity();
    }
  }

  public ScreenSaverInjector(HiltScreenSaverActivity hiltActivity) {
    this.activity = hiltActivity;
  }
}
