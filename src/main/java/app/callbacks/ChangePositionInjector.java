/*
 * Performs one-time Hilt injection for HiltChangePositionActivity once its context becomes
 * available. The activity registers this listener in its constructor. On the callback, the
 * listener sets the activity's injected flag and then calls the generated component through
 * ChangePositionInjectTarget.
 */
package app.callbacks;

import com.prilavex.musicclock.ui.ChangePositionActivity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public final class ChangePositionInjector implements OnContextAvailableListener {
  public final HiltChangePositionActivity activity;

  @Override
  public final void onContextAvailable(Context context) {
    HiltChangePositionActivity activity = this.activity;
    // The flag guards against a second injection if the context-available callback fires again.
    if (!activity.injected) {
      activity.injected = true;
      ChangePositionInjectTarget injectTarget =
        ((ChangePositionInjectTarget) activity.generatedComponent());
      ChangePositionActivity unsafeCast =
        ((ChangePositionActivity) activity);
      injectTarget.injectChangePositionActivity();
    }
  }

  public ChangePositionInjector(HiltChangePositionActivity hiltActivity) {
    this.activity = hiltActivity;
  }
}
