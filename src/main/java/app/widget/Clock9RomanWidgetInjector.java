/*
 * Injection entry point that Clock9RomanWidgetBase calls, passing itself as Clock9RomanWidget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock9RomanWidget;

public interface Clock9RomanWidgetInjector {
    void inject(Clock9RomanWidget clock9RomanWidget);
}
