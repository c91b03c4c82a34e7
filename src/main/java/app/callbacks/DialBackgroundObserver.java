package app.callbacks;

import androidx.lifecycle.Observer;

import com.google.android.gms.tasks.OnSuccessListener;

import functional.Transform;

/**
 * Serves both as a LiveData observer and a Play services task success listener; both paths forward
 * the value to callback.
 */
public final class DialBackgroundObserver implements Observer, OnSuccessListener {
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
      default:
        this.callback.invoke(obj);
        return;
    }
  }

  /**
   * Ignores callSite, so every success result reaches callback directly.
   */
  @Override
  public final void onSuccess(Object obj) {
    this.callback.invoke(obj);
  }

  /**
   * Any int is accepted for callSite; values outside 0 to 3 fall to the default branch.
   */
  public DialBackgroundObserver(Transform callback, int callSite) {
    this.callSite = callSite;
    this.callback = callback;
  }
}
