/*
 * Injection entry point that Clock1WidgetBase calls, passing itself as Clock1Widget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock1Widget;

public interface Clock1WidgetInjector {
    void inject(Clock1Widget clock1Widget);
}
