package app.callbacks;

import com.prilavex.musicclock.ui.MainActivity;

import contextaware.ContextAvailableListener;

/**
 * Injects MainActivity once on first context availability.
 */
public final class MainActivityInjector implements ContextAvailableListener {
  public final HiltMainActivity activity;

  @Override
  public final void onContextAvailable() {
    HiltMainActivity activity = this.activity;
    if (!activity.injected) {
      activity.injected = true;
      ((MainActivityInjectTarget) activity.generatedComponent())
        .injectMainActivity((MainActivity) (MainActivity) activity);
    }
  }

  public MainActivityInjector(HiltMainActivity hiltActivity) {
    this.activity = hiltActivity;
  }
}
