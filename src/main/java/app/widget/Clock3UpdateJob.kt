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
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig3Activity
import com.prilavex.musicclock.widgets.Clock3Widget
import java.util.Calendar

/**
 * Renders the shared clock bitmap for every placed Clock3Widget and pushes it to each widget
 * instance.
 */
internal class Clock3UpdateJob(
    private val widget: Clock3Widget,
    private val context: Context,
    private val appWidgetManager: AppWidgetManager,
    private val thisAppWidget: ComponentName
) {
    fun run() {
        runCatching {
            val screenDimension = WidgetUtils.getMinScreenDimension(context)
            if (Clock3Widget.faceBitmap == null) {
                // Both bitmaps are created once and held in static fields, square at the smaller
                // screen side. This is 1080x1080 on a 1080x2340 screen.
                Clock3Widget.faceBitmap = Bitmap.createBitmap(screenDimension, screenDimension, Bitmap.Config.ARGB_8888)
                Clock3Widget.frameBitmap = Bitmap.createBitmap(screenDimension, screenDimension, Bitmap.Config.ARGB_8888)
                // The canvas is bound to frameBitmap, so every draw through frameCanvas lands in
                // the image that is sent to the widgets.
                Clock3Widget.frameCanvas = Canvas(
                    Clock3Widget.frameBitmap!!
                )
            }
            val calendar = Calendar.getInstance()
            val minute = calendar[Calendar.MINUTE]
            // The background is only redrawn when the minute has changed
            if (minute != Clock3Widget.lastMinute) {
                Clock3Widget.lastMinute = minute
                widget.commonRepository.clock3
                    .drawFace(context, Clock3Widget.faceBitmap, screenDimension)
            }
            // Clears to transparent so hands from the previous run do not stay under the new ones.
            Clock3Widget.frameBitmap?.eraseColor(0)
            Clock3Widget.faceBitmap?.let {
                // Draws faceBitmap onto frameBitmap around its centre. This is 540,540 for a 1080
                // side.
                widget.commonRepository.bitmapDrawer.draw(
                    Clock3Widget.frameCanvas,
                    Clock3Widget.faceBitmap,
                    it.width / 2f,
                    it.height / 2f
                )
            }
            // Hands are drawn only while this setting is on; otherwise only the rotated background
            // is shown.
            if (widget.commonRepository.settings.showSeconds) {
                Clock3Widget.frameCanvas?.let {
                    widget.commonRepository.clock3.drawHands(
                        it, screenDimension, it.width / 2f, it.height / 2f
                    )
                }
            }
        }
        // A drawing failure above is swallowed, and the widgets are still updated with whatever
        // frameBitmap holds. With no ids, nothing is sent.
        val ids = appWidgetManager.getAppWidgetIds(thisAppWidget)
        // Each id is wrapped on its own so that one failing widget does not stop the rest.
        for (id in ids) runCatching {
            val intent = Intent(context, WidgetConfig3Activity::class.java)
            intent.action = "widget_setting_action"
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            val pendingIntent = PendingIntent.getActivity(context, id, intent, WidgetUtils.getPendingIntentFlags())
            val views = RemoteViews(context.packageName, R.layout.widget)
            views.setImageViewBitmap(R.id.clock, Clock3Widget.frameBitmap)
            views.setOnClickPendingIntent(R.id.clock, pendingIntent)
            appWidgetManager.updateAppWidget(id, views)
        }
    }
}
