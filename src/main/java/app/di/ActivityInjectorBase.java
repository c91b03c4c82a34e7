/*
 * Declares the activity-level injection surface. It is the type Hilt's managers expect an activity
 * component to satisfy: the view-model factory entry point plus the fragment and view component
 * builder entry points. It adds one abstract inject method per widget configuration screen.
 * WidgetConfigBase casts the result of its generatedComponent() to this class and picks the method
 * through an instanceof chain, so each screen here needs a matching branch there. The four
 * inject-target interfaces it extends carry the injection of the other activities.
 */
package app.di;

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

import app.callbacks.ChangePositionInjectTarget;
import app.callbacks.DialBackgroundInjectTarget;
import app.callbacks.MainActivityInjectTarget;
import app.callbacks.ScreenSaverInjectTarget;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The activity component as Hilt's managers see it (view-model factory, fragment and view
 * builders) and the injection of each activity.
 */
public abstract class ActivityInjectorBase implements ActivityComponent, GeneratedComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        ViewComponentManager.ViewComponentBuilderEntryPoint,
        MainActivityInjectTarget, DialBackgroundInjectTarget, ChangePositionInjectTarget, ScreenSaverInjectTarget {

    /**
     * Each method takes the concrete screen type, so the caller casts itself before passing it in.
     * A screen whose method exists here but has no branch in WidgetConfigBase.inject is never
     * injected.
     */
    public abstract void injectWidgetConfig0Activity(WidgetConfig0Activity activity);

    public abstract void injectWidgetConfig1Activity(WidgetConfig1Activity activity);

    public abstract void injectWidgetConfig2DigitalActivity(WidgetConfig2DigitalActivity activity);

    public abstract void injectWidgetConfig3Activity(WidgetConfig3Activity activity);

    public abstract void injectWidgetConfig4Activity(WidgetConfig4Activity activity);

    public abstract void injectWidgetConfig5Activity(WidgetConfig5Activity activity);

    public abstract void injectWidgetConfig6Activity(WidgetConfig6Activity activity);

    public abstract void injectWidgetConfig7Activity(WidgetConfig7Activity activity);

    public abstract void injectWidgetConfig8MinimalActivity(WidgetConfig8MinimalActivity activity);

    public abstract void injectWidgetConfig9RomanActivity(WidgetConfig9RomanActivity activity);

    public abstract void injectWidgetConfig10Activity(WidgetConfig10Activity activity);

    /**
     * Last of the twelve. Adding a screen takes a method here, an import above and a branch in
     * WidgetConfigBase.inject.
     */
    public abstract void injectWidgetConfig11Activity(WidgetConfig11Activity activity);
}
