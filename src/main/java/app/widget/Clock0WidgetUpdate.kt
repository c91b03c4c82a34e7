package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.RemoteViews
import com.prilavex.musicclock.R
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig0Activity
import com.prilavex.musicclock.widgets.Clock0Widget
import java.util.Calendar
import app.callbacks.WidgetUtils

class Clock0WidgetUpdate(
    private val widget: Clock0Widget,
    private val context: Context,
    private val ids: IntArray,
    private val manager: AppWidgetManager
) {

    fun update() {
        // Any failure while drawing is swallowed, so the widgets below still get updated with
        // whatever frameBitmap holds, possibly null.
        runCatching {
            val screenSize = WidgetUtils.getMinScreenDimension(context)
            // Bitmaps and canvas are shared statics, created once at the smallest screen dimension
            // and reused on every later update.
            if (Clock0Widget.faceBitmap == null) {
                Clock0Widget.faceBitmap = Bitmap.createBitmap(
                    screenSize,
                    screenSize,
                    Bitmap.Config.ARGB_8888
                )
                Clock0Widget.frameBitmap = Bitmap.createBitmap(
                    screenSize,
                    screenSize,
                    Bitmap.Config.ARGB_8888
                )
                Clock0Widget.frameCanvas = Canvas(Clock0Widget.frameBitmap!!)
            }

            // the clock face is only redrawn when the minute changes
            val calendar = Calendar.getInstance()
            // lastMinute holds the last minute drawn, so faceBitmap keeps the old face until
            // the minute value differs; at 10:05 and 11:05 the face is not redrawn.
            if (calendar.get(Calendar.MINUTE) != Clock0Widget.lastMinute) {
                Clock0Widget.lastMinute = calendar.get(Calendar.MINUTE)
                widget.commonRepository.clock0.drawFace(
                    context,
                    Clock0Widget.faceBitmap,
                    screenSize
                )
            }

            // Clearing to transparent first stops the previous second hand showing through under
            // the new one.
            Clock0Widget.frameBitmap?.eraseColor(0)
            Clock0Widget.faceBitmap?.let { bitmap ->
                widget.commonRepository.bitmapDrawer.draw(
                    Clock0Widget.frameCanvas,
                    Clock0Widget.faceBitmap,
                    bitmap.width / 2f,
                    bitmap.height / 2f
                )
            }

            // Seconds go onto frameBitmap after the face is copied, so they sit on top and change
            // every update.
            if (widget.commonRepository.settings.showSeconds) {
                Clock0Widget.frameCanvas?.let { canvas ->
                    widget.commonRepository.clock0.drawHands(
                        canvas,
                        screenSize,
                        canvas.width / 2f,
                        canvas.height / 2f
                    )
                }
            }
        }

        ids.forEach {
            // Each widget id is wrapped separately, so one failing id does not stop the rest.
            runCatching {
                val configIntent = Intent(context, WidgetConfig0Activity::class.java).apply {
                    action = "widget_setting_action"
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it)
                }
                val configPendingIntent = PendingIntent.getActivity(
                    context,
                    it,
                    configIntent,
                    WidgetUtils.getPendingIntentFlags()
                )

                RemoteViews(context.packageName, R.layout.widget).also { views ->
                    views.setImageViewBitmap(
                        R.id.clock,
                        Clock0Widget.frameBitmap
                    )
                    views.setOnClickPendingIntent(R.id.clock, configPendingIntent)
                    manager.updateAppWidget(it, views)
                }
            }
        }
    }
}
