package receiver;

import android.appwidget.AppWidgetProvider;

/**
 * Parent of the home-screen widget providers (through app/widget/ClockNWidgetBase).
 */
public abstract class WidgetReceiver extends AppWidgetProvider {
}
