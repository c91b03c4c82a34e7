/*
 * Injection entry point that Clock5WidgetBase calls, passing itself as Clock5Widget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock5Widget;

public interface Clock5WidgetInjector {
    void inject(Clock5Widget clock5Widget);
}
