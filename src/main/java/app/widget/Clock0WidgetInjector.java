/*
 * Injection entry point that Clock0WidgetBase calls, passing itself as Clock0Widget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock0Widget;

public interface Clock0WidgetInjector {
    void inject(Clock0Widget clock0Widget);
}
