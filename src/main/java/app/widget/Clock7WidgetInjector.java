/*
 * Injection entry point that Clock7WidgetBase calls, passing itself as Clock7Widget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock7Widget;

public interface Clock7WidgetInjector {
    void inject(Clock7Widget clock7Widget);
}
