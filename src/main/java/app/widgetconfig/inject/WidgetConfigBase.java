/*
 * Base activity of the widget configuration screens. Once a context is available, it builds the
 * activity component lazily and injects the concrete screen; this happens inside super.onCreate,
 * before the intent is read. Then onCreate reads the widget id, inflates and shows the binding,
 * and calls setupObservers and refreshAndShowAd. The component manager is created once under a
 * lock and shared by injection and the view-model factory.
 */
package app.widgetconfig.inject;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import app.binding.WidgetConfigBinding;
import app.di.ActivityInjectorBase;
import com.prilavex.musicclock.ui.MainActivity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig0Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig10Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig11Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig1Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig2DigitalActivity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig3Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig4Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig5Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig6Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig7Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig8MinimalActivity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig9RomanActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Hilt-style base of the twelve widget configuration screens: injects the screen through the
 * activity component, reads the widget id from the launching intent, shows the binding and hands
 * over to the screen's setupObservers and refreshAndShowAd.
 */
public abstract class WidgetConfigBase
  extends AppCompatActivity
  implements GeneratedComponentManager<Object> {
  /**
   * Volatile so that the unlocked null check in generatedComponent sees a manager fully built by
   * another thread.
   */
  public volatile ActivityComponentManager componentManager = null;
  public final Object componentLock = new Object();
  /**
   * Set before the cast and the inject call, so a repeated call returns at once, even if the first
   * injection threw.
   */
  public boolean injected = false;

  /** The widget being configured, or null when the intent names none. */
  public Integer appWidgetId = null;
  private WidgetConfigBinding binding;

  public WidgetConfigBase() {
    // Registered in the constructor, so injection runs when ComponentActivity dispatches context
    // availability at the start of its onCreate.
    addOnContextAvailableListener(context -> inject());
  }

  @Override
  public final Object generatedComponent() {
    // Double-checked locking. The outer check skips the lock once the manager exists; the inner
    // check stops two threads that both saw null from building two managers.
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
    // Hilt view models of this screen are built from the component; any other view model falls
    // back to the wrapped default factory.
    return DefaultViewModelFactories.getActivityFactory(
      this,
      super.getDefaultViewModelProviderFactory());
  }

  private void inject() {
    if (injected) {
      return;
    }
    injected = true;
    // Throws ClassCastException if the activity component is not an ActivityInjectorBase.
    ActivityInjectorBase component = (ActivityInjectorBase) generatedComponent();
    // Checked one class at a time. An activity that is none of the twelve falls through and gets
    // no injection.
    if (this instanceof WidgetConfig0Activity) {
      component.injectWidgetConfig0Activity((WidgetConfig0Activity) this);
    } else if (this instanceof WidgetConfig1Activity) {
      component.injectWidgetConfig1Activity((WidgetConfig1Activity) this);
    } else if (this instanceof WidgetConfig2DigitalActivity) {
      component.injectWidgetConfig2DigitalActivity((WidgetConfig2DigitalActivity) this);
    } else if (this instanceof WidgetConfig3Activity) {
      component.injectWidgetConfig3Activity((WidgetConfig3Activity) this);
    } else if (this instanceof WidgetConfig4Activity) {
      component.injectWidgetConfig4Activity((WidgetConfig4Activity) this);
    } else if (this instanceof WidgetConfig5Activity) {
      component.injectWidgetConfig5Activity((WidgetConfig5Activity) this);
    } else if (this instanceof WidgetConfig6Activity) {
      component.injectWidgetConfig6Activity((WidgetConfig6Activity) this);
    } else if (this instanceof WidgetConfig7Activity) {
      component.injectWidgetConfig7Activity((WidgetConfig7Activity) this);
    } else if (this instanceof WidgetConfig8MinimalActivity) {
      component.injectWidgetConfig8MinimalActivity((WidgetConfig8MinimalActivity) this);
    } else if (this instanceof WidgetConfig9RomanActivity) {
      component.injectWidgetConfig9RomanActivity((WidgetConfig9RomanActivity) this);
    } else if (this instanceof WidgetConfig10Activity) {
      component.injectWidgetConfig10Activity((WidgetConfig10Activity) this);
    } else if (this instanceof WidgetConfig11Activity) {
      component.injectWidgetConfig11Activity((WidgetConfig11Activity) this);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The id is set only when the extra is present. If the intent lacks it, appWidgetId stays null
    // instead of taking getInt's default of 0.
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
      appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
    }
    // The cast requires every subclass to return a WidgetConfigBinding from inflateBinding;
    // anything else makes onCreate throw.
    binding = (WidgetConfigBinding) inflateBinding();
    setContentView(binding.getRoot());
    // Observers are set up after setContentView, so they can reach the binding's views, and before
    // refreshAndShowAd.
    setupObservers();
    refreshAndShowAd();
  }

  public WidgetConfigBinding getBinding() {
    return binding;
  }

  protected abstract ViewBinding inflateBinding();

  protected abstract void setupObservers();

  protected abstract void refreshAndShowAd();

  /** Opens the settings dialog of the main screen. */
  protected void openSettings() {
    // The action is the only data this intent carries, so MainActivity can tell this request apart
    // by that string alone.
    startActivity(new Intent(this, MainActivity.class).setAction("widget_setting_action"));
  }
}
