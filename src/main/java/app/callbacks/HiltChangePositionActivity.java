/*
 * Hilt base activity for the change-position screen. It owns a lazily created component manager
 * and routes view model creation through Hilt's factory. Its constructor registers
 * ChangePositionInjector, which reads the injected flag and generatedComponent() from this class.
 */
package app.callbacks;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltChangePositionActivity
  extends AppCompatActivity
  implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager = null;
  public final Object componentLock = new Object();
  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    // Double-checked locking on the volatile field ensures at most one ActivityComponentManager is
    // created, even under concurrent calls.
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
    // Wraps the framework default factory so Hilt can supply view models.
    return DefaultViewModelFactories.getActivityFactory(
      this,
      super.getDefaultViewModelProviderFactory());
  }

  public HiltChangePositionActivity() {
    // Registering here ensures injection runs as soon as the activity gains its context.
    addOnContextAvailableListener(new ChangePositionInjector(this));
  }
}
