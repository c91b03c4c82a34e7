/*
 * Injection entry point that Clock6WidgetBase calls, passing itself as Clock6Widget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock6Widget;

public interface Clock6WidgetInjector {
    void inject(Clock6Widget clock6Widget);
}
