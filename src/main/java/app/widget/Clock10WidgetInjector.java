/*
 * Injection entry point that Clock10WidgetBase calls, passing itself as Clock10Widget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock10Widget;

public interface Clock10WidgetInjector {
    void inject(Clock10Widget clock10Widget);
}
