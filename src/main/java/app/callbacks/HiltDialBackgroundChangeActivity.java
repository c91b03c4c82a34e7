/*
 * Hilt base activity for the dial background screen. The constructor registers
 * DialBackgroundChangeInjector. That injector checks the injected flag and obtains the component
 * from generatedComponent(), which creates its manager lazily on first use.
 */
package app.callbacks;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltDialBackgroundChangeActivity
  extends AppCompatActivity
  implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager = null;
  public final Object componentLock = new Object();
  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    // The unlocked check skips synchronization once the manager exists. The locked recheck stops
    // two threads from each creating a manager.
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
    // Lets Hilt provide view models while falling back to the superclass factory.
    return DefaultViewModelFactories.getActivityFactory(
      this,
      super.getDefaultViewModelProviderFactory());
  }

  public HiltDialBackgroundChangeActivity() {
    // Adding the listener during construction ensures injection happens before the activity's own
    // setup code runs.
    addOnContextAvailableListener(
      new DialBackgroundChangeInjector(this));
  }
}
