/*
 * Produces the Clock6 analog clock image and pushes it to each placed Clock6Widget. Shared fields
 * on Clock6Widget hold the two bitmaps, the canvas bound to frameBitmap and the last drawn minute
 * between runs. drawDial refreshes the cached face once per minute. Every run clears the frame,
 * copies the face and optionally draws hands, then attaches that frame and a configuration tap
 * intent to a RemoteViews for each id.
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
import app.callbacks.WidgetUtils
import com.prilavex.musicclock.R
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig6Activity
import com.prilavex.musicclock.widgets.Clock6Widget
import java.util.Calendar

internal class Clock6UpdateJob(
    private val widget: Clock6Widget,
    private val context: Context,
    private val appWidgetManager: AppWidgetManager,
    private val thisAppWidget: ComponentName
) {
    fun run() {
        runCatching {
            val minScreenDimension = WidgetUtils.getMinScreenDimension(context)
            // Creation happens once, keyed on faceBitmap being null. Later runs reuse the same
            // objects at their first size.
            if (Clock6Widget.faceBitmap == null) {
                Clock6Widget.faceBitmap = Bitmap.createBitmap(minScreenDimension, minScreenDimension, Bitmap.Config.ARGB_8888)
                Clock6Widget.frameBitmap = Bitmap.createBitmap(minScreenDimension, minScreenDimension, Bitmap.Config.ARGB_8888)
                // frameCanvas writes into frameBitmap, which is the bitmap later sent to the
                // widgets, not faceBitmap.
                Clock6Widget.frameCanvas = Canvas(Clock6Widget.frameBitmap!!)
            }
            val calendar = Calendar.getInstance()
            val minute = calendar[Calendar.MINUTE]
            // The face is only redrawn when the minute has changed
            if (minute != Clock6Widget.lastMinute) {
                // Set ahead of drawDial, so an exception there is not retried until the minute
                // changes. For example, 30 then 31 triggers a redraw, and 31 then 31 does not.
                Clock6Widget.lastMinute = minute
                widget.commonRepository.clock6.drawDial(
                    context,
                    Clock6Widget.faceBitmap,
                    minScreenDimension
                )
            }
            // The clear must precede the face copy, or the old hand positions would remain in the
            // frame.
            Clock6Widget.frameBitmap?.eraseColor(0)
            Clock6Widget.faceBitmap?.let {
                // Draws faceBitmap onto frameBitmap around its centre. This is 540,540 for a 1080
                // side.
                widget.commonRepository.bitmapDrawer.draw(
                    Clock6Widget.frameCanvas,
                    Clock6Widget.faceBitmap,
                    it.width / 2f, it.height / 2f
                )
            }
            // The hands are drawn last so they land above the face.
            if (widget.commonRepository.settings.showSeconds)
                Clock6Widget.frameCanvas?.let {
                    widget.commonRepository.clock6.drawHands(
                        it, minScreenDimension, it.width / 2f,
                        it.height / 2f
                    )
                }
        }
        // A drawing failure above is swallowed, and the widgets still get the current frameBitmap.
        // An empty id list sends nothing.
        appWidgetManager.getAppWidgetIds(thisAppWidget).forEach {
            // Each widget update is guarded separately, so an error for one id skips only that
            // widget.
            runCatching {
                val intent = Intent(context, WidgetConfig6Activity::class.java)
                intent.action = "widget_setting_action"
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it)
                // The widget id doubles as the request code. Extras are not compared when Android
                // matches PendingIntents, so equal codes would make all widgets reuse one intent.
                val pendingIntent =
                    PendingIntent.getActivity(context, it, intent, WidgetUtils.getPendingIntentFlags())
                val views = RemoteViews(context.packageName, R.layout.widget).also { rv ->
                    rv.setImageViewBitmap(R.id.clock, Clock6Widget.frameBitmap)
                    rv.setOnClickPendingIntent(R.id.clock, pendingIntent)
                }
                appWidgetManager.updateAppWidget(it, views)
            }
        }
    }
}
