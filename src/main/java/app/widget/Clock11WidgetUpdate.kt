/*
 * Builds one shared clock image and pushes it to every widget of the given provider. Drawing uses
 * the bitmaps, canvas and lastMinute held statically on Clock11Widget, so consecutive calls depend
 * on each other. The face is drawn into faceBitmap when the minute changes, and is copied into
 * frameBitmap on every call. The seconds hands are added only when the setting allows. Each widget
 * then shows that frame, and a tap opens WidgetConfig11Activity with its own id.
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
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig11Activity
import com.prilavex.musicclock.widgets.Clock11Widget
import java.util.Calendar
import app.callbacks.WidgetUtils

class Clock11WidgetUpdate(
    private val widget: Clock11Widget,
    private val context: Context,
    private val appWidgetManager: AppWidgetManager,
    private val componentName: ComponentName
) {
    fun update() {
        // Errors while drawing are swallowed and the widgets are still refreshed from frameBitmap.
        runCatching {
            val screenSize = WidgetUtils.getMinScreenDimension(context)
            // When faceBitmap is null, this lazy setup runs. It fills in all three static fields
            // so that the drawing steps below have targets.
            if (Clock11Widget.faceBitmap == null) {
                Clock11Widget.faceBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)
                Clock11Widget.frameBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)
                Clock11Widget.frameCanvas = Canvas(Clock11Widget.frameBitmap!!)
            }

            // the clock face is only redrawn when the minute changes
            val calendar = Calendar.getInstance()
            // Updates at 10:05:10 and 10:05:40 both read minute 5, so the second call skips
            // drawFace and reuses the face that faceBitmap already holds.
            if (calendar.get(Calendar.MINUTE) != Clock11Widget.lastMinute) {
                Clock11Widget.lastMinute = calendar.get(Calendar.MINUTE)
                widget.commonRepository.clock11.drawFace(
                    context,
                    Clock11Widget.faceBitmap,
                    screenSize
                )
            }

            // The frame is cleared to transparent on every call, not just when the minute changes,
            // because the seconds layer must be redrawn from a clean copy of the face each time.
            Clock11Widget.frameBitmap?.eraseColor(0)
            Clock11Widget.faceBitmap?.let { bitmap ->
                widget.commonRepository.bitmapDrawer.draw(
                    Clock11Widget.frameCanvas,
                    Clock11Widget.faceBitmap,
                    bitmap.width / 2f,
                    bitmap.height / 2f
                )
            }

            // Seconds are painted onto frameBitmap last so they lie above the face.
            if (widget.commonRepository.settings.showSeconds) {
                // showSeconds is read on every call. After it is turned off, the next frame holds
                // only the face, because the frame was just cleared.
                Clock11Widget.frameCanvas?.let { canvas ->
                    widget.commonRepository.clock11.drawHands(
                        canvas,
                        screenSize,
                        canvas.width / 2f,
                        canvas.height / 2f
                    )
                }
            }
        }
        appWidgetManager.getAppWidgetIds(
            componentName
        ).forEach {
            // Each id gets its own runCatching, so a failure while building or sending one
            // widget's views does not stop the remaining widgets.
            runCatching {
                val configIntent = Intent(context, WidgetConfig11Activity::class.java).apply {
                    action = "widget_setting_action"
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it)
                }
                val configPendingIntent = PendingIntent.getActivity(
                    context,
                    it,
                    configIntent,
                    WidgetUtils.getPendingIntentFlags()
                )

                // Every widget receives the same frameBitmap. Only the click intent differs from
                // one id to the next.
                val views = RemoteViews(context.packageName, R.layout.widget)
                views.setImageViewBitmap(
                    R.id.clock,
                    Clock11Widget.frameBitmap
                )
                views.setOnClickPendingIntent(R.id.clock, configPendingIntent)
                appWidgetManager.updateAppWidget(it, views)
            }
        }
    }
}
