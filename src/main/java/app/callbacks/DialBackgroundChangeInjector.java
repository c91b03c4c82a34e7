/*
 * Injects HiltDialBackgroundChangeActivity once its context is available. It casts the activity's
 * generated component to DialBackgroundInjectTarget and passes the activity itself, cast to
 * DialBackgroundChangeActivity.
 */
package app.callbacks;

import com.prilavex.musicclock.ui.DialBackgroundChangeActivity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public final class DialBackgroundChangeInjector implements OnContextAvailableListener {
  public final HiltDialBackgroundChangeActivity activity;

  @Override
  public final void onContextAvailable(Context context) {
    HiltDialBackgroundChangeActivity activity = this.activity;
    // The flag is set before injecting, so a repeated callback skips injection.
    if (!activity.injected) {
      activity.injected = true;
      ((DialBackgroundInjectTarget) activity.generatedComponent())
        .injectDialBackgroundChangeActivity(
        (DialBackgroundChangeActivity) activity);
    }
  }

  public DialBackgroundChangeInjector(HiltDialBackgroundChangeActivity hiltActivity) {
    this.activity = hiltActivity;
  }
}
