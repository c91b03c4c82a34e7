/*
 * Injection entry point that Clock11WidgetBase calls, passing itself as Clock11Widget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock11Widget;

public interface Clock11WidgetInjector {
    void inject(Clock11Widget clock11Widget);
}
