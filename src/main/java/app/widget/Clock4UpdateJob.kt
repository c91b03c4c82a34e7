/*
 * Renders one analog clock image and pushes it to every placed Clock4Widget. The bitmaps, canvas
 * and last drawn minute are shared fields on Clock4Widget, so they outlive each run. A run redraws
 * faceBitmap at most once per minute, rebuilds frameBitmap from it plus optional hands, then sends
 * that frame to each widget id with a tap that opens its settings.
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
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig4Activity
import com.prilavex.musicclock.widgets.Clock4Widget
import java.util.Calendar

internal class Clock4UpdateJob(
    private val widget: Clock4Widget,
    private val context: Context,
    private val appWidgetManager: AppWidgetManager,
    private val thisAppWidget: ComponentName
) {
    fun run() {
        runCatching {
            val screenDimension = WidgetUtils.getMinScreenDimension(context)
            // The bitmaps are created together only on the first run, and they keep the dimension
            // measured then.
            if (Clock4Widget.faceBitmap == null) {
                Clock4Widget.faceBitmap = Bitmap.createBitmap(screenDimension, screenDimension, Bitmap.Config.ARGB_8888)
                Clock4Widget.frameBitmap = Bitmap.createBitmap(screenDimension, screenDimension, Bitmap.Config.ARGB_8888)
                // The canvas is bound to frameBitmap, so every draw through frameCanvas lands in
                // the image sent to the widgets.
                Clock4Widget.frameCanvas = Canvas(
                    Clock4Widget.frameBitmap!!
                )
            }
            val calendar = Calendar.getInstance()
            val minute = calendar[Calendar.MINUTE]
            // The background is only redrawn when the minute has changed
            if (minute != Clock4Widget.lastMinute) {
                // Stored before drawFace runs, so a throw inside it is not retried within the same
                // minute. For example, lastMinute 14 and a current minute of 15 redraws the face,
                // and a second run at 15 skips it.
                Clock4Widget.lastMinute = minute
                widget.commonRepository.clock4
                    .drawFace(context, Clock4Widget.faceBitmap, screenDimension)
            }
            // Clearing to transparent first stops hands from the previous run from showing under
            // the new ones.
            Clock4Widget.frameBitmap?.eraseColor(0)
            Clock4Widget.faceBitmap?.let {
                // Draws faceBitmap onto frameBitmap around its centre. This is 540,540 for a 1080
                // side.
                widget.commonRepository.bitmapDrawer.draw(
                    Clock4Widget.frameCanvas,
                    Clock4Widget.faceBitmap,
                    it.width / 2f,
                    it.height / 2f
                )
            }
            // Without this flag the frame holds only the face image.
            if (widget.commonRepository.settings.showSeconds) {
                Clock4Widget.frameCanvas?.let {
                    widget.commonRepository.clock4.drawHands(
                        it, screenDimension, it.width / 2f, it.height / 2f
                    )
                }
            }
        }
        // A drawing failure above is swallowed, and the widgets still receive the current
        // frameBitmap. With no ids, nothing is sent.
        val ids = appWidgetManager.getAppWidgetIds(thisAppWidget)
        // Each id is wrapped on its own, so one failing update does not stop the rest.
        for (id in ids) runCatching {
            val intent = Intent(context, WidgetConfig4Activity::class.java)
            intent.action = "widget_setting_action"
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            // The id is used as the request code because Android ignores extras when matching
            // PendingIntents. Without it, ids 5 and 9 would share one intent and both open with id
            // 5.
            val pendingIntent = PendingIntent.getActivity(context, id, intent, WidgetUtils.getPendingIntentFlags())
            val views = RemoteViews(context.packageName, R.layout.widget)
            views.setImageViewBitmap(R.id.clock, Clock4Widget.frameBitmap)
            views.setOnClickPendingIntent(R.id.clock, pendingIntent)
            appWidgetManager.updateAppWidget(id, views)
        }
    }
}
