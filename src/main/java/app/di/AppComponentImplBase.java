/*
 * Declares the application-wide component surface. Hilt's managers reach the retained-activity and
 * service component builders through the two entry points it extends. The twelve widget injector
 * interfaces put each widget's injection on this same object.
 */
package app.di;

import com.prilavex.musicclock.receiver.BootCompleteReceiver;

import java.util.Set;

import app.widget.Clock0WidgetInjector;
import app.widget.Clock10WidgetInjector;
import app.widget.Clock11WidgetInjector;
import app.widget.Clock1WidgetInjector;
import app.widget.Clock2DigitalWidgetInjector;
import app.widget.Clock3WidgetInjector;
import app.widget.Clock4WidgetInjector;
import app.widget.Clock5WidgetInjector;
import app.widget.Clock6WidgetInjector;
import app.widget.Clock7WidgetInjector;
import app.widget.Clock8MinimalWidgetInjector;
import app.widget.Clock9RomanWidgetInjector;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The application component as Hilt's managers see it: the entry points to the retained-activity
 * and service builders, and the injection of the application, the boot receiver and the widgets.
 */
public abstract class AppComponentImplBase implements SingletonComponent, GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        Clock0WidgetInjector, Clock1WidgetInjector, Clock2DigitalWidgetInjector, Clock3WidgetInjector,
        Clock4WidgetInjector, Clock5WidgetInjector, Clock6WidgetInjector, Clock7WidgetInjector,
        Clock8MinimalWidgetInjector, Clock9RomanWidgetInjector, Clock10WidgetInjector, Clock11WidgetInjector {

    /**
     * Takes no argument. BaseApplication.onCreate calls it before super.onCreate, so whatever it
     * fills is set before the Application's own start-up runs.
     */
    public abstract void injectAppMusicClock();

    /**
     * A receiver has no Hilt component of its own, so the boot receiver is injected from the
     * application component.
     */
    public abstract void injectBootCompleteReceiver(BootCompleteReceiver receiver);

    /**
     * The result is exposed as a Set, so it can be empty or hold several Boolean contributions.
     */
    public abstract Set<Boolean> getDisableFragmentGetContextFix();
}
