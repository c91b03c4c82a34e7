package app.callbacks;

import androidx.lifecycle.Observer;

import functional.Transform;

/**
 * Forwards every LiveData value to callback unchanged, whatever callSite holds.
 */
public final class WidgetConfigObserver implements Observer {
  public final int callSite;
  public final Transform callback;

  @Override
  public final void onChanged(Object obj) {
    // The case only tells which screen registered the callback; each one forwards the value.
    switch (this.callSite) {
      case 0:
        this.callback.invoke(obj);
        return;
      case 1:
        this.callback.invoke(obj);
        return;
      case 2:
        this.callback.invoke(obj);
        return;
      case 3:
        this.callback.invoke(obj);
        return;
      case 4:
        this.callback.invoke(obj);
        return;
      default:
        this.callback.invoke(obj);
        return;
    }
  }

  /**
   * Any int is accepted for callSite; values outside 0 to 4 take the default branch, which behaves the
   * same.
   */
  public WidgetConfigObserver(Transform callback, int callSite) {
    this.callSite = callSite;
    this.callback = callback;
  }
}
