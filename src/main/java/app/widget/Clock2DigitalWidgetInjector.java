/*
 * Injection entry point that Clock2DigitalWidgetBase calls, passing itself as Clock2DigitalWidget.
 */
package app.widget;

import com.prilavex.musicclock.widgets.Clock2DigitalWidget;

public interface Clock2DigitalWidgetInjector {
    void inject(Clock2DigitalWidget clock2DigitalWidget);
}
