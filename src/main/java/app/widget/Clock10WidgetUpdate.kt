/*
 * Renders one clock image and sends it to every placed widget of the given provider. The bitmaps,
 * canvas and last drawn minute are static fields on Clock10Widget, so every call and instance
 * shares them. update() redraws faceBitmap only on a new minute and then copies it into a cleared
 * frameBitmap. When enabled, it adds seconds on top of that copy. Each widget id then gets that
 * frame and a tap that opens WidgetConfig10Activity for its own id.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.RemoteViews
import com.prilavex.musicclock.R
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig10Activity
import com.prilavex.musicclock.widgets.Clock10Widget
import java.util.Calendar
import app.callbacks.WidgetUtils

class Clock10WidgetUpdate(
    private val widget: Clock10Widget,
    private val context: Context,
    private val appWidgetManager: AppWidgetManager,
    private val componentName: ComponentName
) {

    fun update() {
        // Drawing failures are swallowed; the widgets are still updated with the current
        // frameBitmap.
        runCatching {
            val screenSize = WidgetUtils.getMinScreenDimension(context)
            // Both bitmaps and the canvas are created together, and only once, as squares sized by
            // the screenSize of that first call. Because faceBitmap already exists on later calls,
            // their size stays fixed after that.
            if (Clock10Widget.faceBitmap == null) {
                Clock10Widget.faceBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)
                Clock10Widget.frameBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)
                Clock10Widget.frameCanvas = Canvas(Clock10Widget.frameBitmap!!)
            }

            // the clock face is only redrawn when the minute changes
            val calendar = Calendar.getInstance()
            if (calendar.get(Calendar.MINUTE) != Clock10Widget.lastMinute) {
                Clock10Widget.lastMinute = calendar.get(Calendar.MINUTE)
                widget.commonRepository.clock10.drawFace(
                    context,
                    Clock10Widget.faceBitmap,
                    screenSize
                )
            }

            // Color 0 clears frameBitmap to transparent. The canvas is reused between calls, so
            // without this clear the seconds drawn on the last update would remain under the new
            // ones.
            Clock10Widget.frameBitmap?.eraseColor(0)
            // The face centre is passed, for example 540f and 540f for a 1080-pixel square. Both
            // bitmaps were created with the same size, so this is also the centre of the frame.
            Clock10Widget.faceBitmap?.let { bitmap ->
                widget.commonRepository.bitmapDrawer.draw(
                    Clock10Widget.frameCanvas,
                    Clock10Widget.faceBitmap,
                    bitmap.width / 2f,
                    bitmap.height / 2f
                )
            }

            // Seconds are drawn over the copied face on frameBitmap, after the copy.
            if (widget.commonRepository.settings.showSeconds) {
                Clock10Widget.frameCanvas?.let { canvas ->
                    widget.commonRepository.clock10.drawHands(
                        canvas,
                        screenSize,
                        canvas.width / 2f,
                        canvas.height / 2f
                    )
                }
            }
        }
        // The ids are fetched again on every call, so widgets added since the last call are
        // included. An empty array means nothing is sent.
        appWidgetManager.getAppWidgetIds(
            componentName
        ).forEach {
            runCatching {
                val configIntent = Intent(context, WidgetConfig10Activity::class.java).apply {
                    action = "widget_setting_action"
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it)
                }
                // The widget id serves as the request code, so each widget gets its own
                // PendingIntent. If the code were shared, intents that differ only in their extras
                // would match a single PendingIntent and carry only one id.
                val configPendingIntent = PendingIntent.getActivity(
                    context,
                    it,
                    configIntent,
                    WidgetUtils.getPendingIntentFlags()
                )

                val views = RemoteViews(context.packageName, R.layout.widget)
                views.setImageViewBitmap(
                    R.id.clock,
                    Clock10Widget.frameBitmap
                )
                views.setOnClickPendingIntent(R.id.clock, configPendingIntent)
                appWidgetManager.updateAppWidget(it, views)
            }
        }
    }
}
