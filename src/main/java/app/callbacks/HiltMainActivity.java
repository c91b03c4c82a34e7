/*
 * Hilt base for the main screen that keeps the view-binding behaviour of BaseViewBindingActivity.
 * Component creation is lazy and thread-guarded, view models come from Hilt's activity factory,
 * and the constructor registers MainActivityInjector, which uses the injected flag and
 * generatedComponent().
 */
package app.callbacks;

import androidx.lifecycle.ViewModelProvider;

import base.BaseViewBindingActivity;
import androidx.viewbinding.ViewBinding;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class HiltMainActivity<B extends ViewBinding>
  extends BaseViewBindingActivity<B>
  implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager = null;
  public final Object componentLock = new Object();
  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    // Reading the volatile field first avoids taking the lock on every call. The second check
    // inside the lock keeps creation to a single instance.
    if (this.componentManager == null) {
      synchronized (this.componentLock) {
        if (this.componentManager == null) {
          this.componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return this.componentManager.generatedComponent();
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Delegates to Hilt's factory, which wraps the inherited default.
    return DefaultViewModelFactories.getActivityFactory(
      this,
      super.getDefaultViewModelProviderFactory());
  }

  public HiltMainActivity() {
    // Injection is deferred until the context is available, rather than done in the constructor.
    addOnContextAvailableListener(new MainActivityInjector(this));
  }
}
