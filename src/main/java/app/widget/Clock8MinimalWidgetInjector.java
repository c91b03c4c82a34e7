/*
 * Injection entry point that Clock8MinimalWidgetBase calls, passing itself as Clock8MinimalWidget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock8MinimalWidget;

public interface Clock8MinimalWidgetInjector {
    void inject(Clock8MinimalWidget clock8MinimalWidget);
}
