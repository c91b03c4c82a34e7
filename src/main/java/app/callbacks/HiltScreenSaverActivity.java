/*
 * Hilt base activity for the screen saver. It creates its ActivityComponentManager lazily under
 * double-checked locking, supplies Hilt's view model factory, and registers ScreenSaverInjector in
 * its constructor so injection runs when the context is ready.
 */
package app.callbacks;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class HiltScreenSaverActivity
  extends AppCompatActivity
  implements GeneratedComponentManager<Object> {
  public volatile ActivityComponentManager componentManager = null;
  public final Object componentLock = new Object();
  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    // Because the field is volatile, a manager published by one thread is fully visible to other
    // threads reading it without the lock.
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
    // Hilt's activity factory decorates the superclass default factory.
    return DefaultViewModelFactories.getActivityFactory(
      this,
      super.getDefaultViewModelProviderFactory());
  }

  public HiltScreenSaverActivity() {
    // The injector later sets the injected flag and calls generatedComponent().
    addOnContextAvailableListener(new ScreenSaverInjector(this));
  }
}
