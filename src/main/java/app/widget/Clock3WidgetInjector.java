/*
 * Injection entry point that Clock3WidgetBase calls, passing itself as Clock3Widget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock3Widget;

public interface Clock3WidgetInjector {
    void inject(Clock3Widget clock3Widget);
}
