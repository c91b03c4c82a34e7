/*
 * Injects HiltMainActivity on its first context-available callback. It marks the activity
 * injected, then passes it, cast to MainActivity, to the generated component through
 * MainActivityInjectTarget.
 */
package app.callbacks;

import com.prilavex.musicclock.ui.MainActivity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public final class MainActivityInjector implements OnContextAvailableListener {
  public final HiltMainActivity activity;

  @Override
  public final void onContextAvailable(Context context) {
    HiltMainActivity activity = this.activity;
    // Later callbacks see the flag already set and do nothing.
    if (!activity.injected) {
      activity.injected = true;
      ((MainActivityInjectTarget) activity.generatedComponent())
        .injectMainActivity((MainActivity) activity);
    }
  }

  public MainActivityInjector(HiltMainActivity hiltActivity) {
    this.activity = hiltActivity;
  }
}
