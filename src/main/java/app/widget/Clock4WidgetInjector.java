/*
 * Injection entry point that Clock4WidgetBase calls, passing itself as Clock4Widget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock4Widget;

public interface Clock4WidgetInjector {
    void inject(Clock4Widget clock4Widget);
}
