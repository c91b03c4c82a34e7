/*
 * Produces a clock bitmap and updates all widgets of one provider with it. State is kept in
 * Clock1Widget's static fields: faceBitmap holds the face, and frameBitmap is the image that gets
 * sent. frameCanvas draws into frameBitmap, and lastMinute decides when the face is rebuilt. Each
 * call rebuilds the frame from the face, optionally adds seconds, and then sends it with a
 * per-widget configuration tap.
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
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig1Activity
import com.prilavex.musicclock.widgets.Clock1Widget
import java.util.Calendar
import app.callbacks.WidgetUtils

class Clock1WidgetUpdate(
    private val widget: Clock1Widget,
    private val context: Context,
    private val appWidgetManager: AppWidgetManager,
    private val componentName: ComponentName
) {
    fun update() {
        // Drawing errors are swallowed; widgets are updated anyway with frameBitmap as it stands.
        runCatching {
            val screenSize = WidgetUtils.getMinScreenDimension(context)
            // This is checked against faceBitmap alone, yet it creates frameBitmap and frameCanvas
            // too. The three are only ever set together here.
            if (Clock1Widget.faceBitmap == null) {
                Clock1Widget.faceBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)
                Clock1Widget.frameBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)
                Clock1Widget.frameCanvas = Canvas(Clock1Widget.frameBitmap!!)
            }

            // the clock face is only redrawn when the minute changes
            val calendar = Calendar.getInstance()
            // lastMinute is static, so it is shared by every Clock1WidgetUpdate instance. A fresh
            // instance created within the same minute does not redraw the face.
            if (calendar.get(Calendar.MINUTE) != Clock1Widget.lastMinute) {
                Clock1Widget.lastMinute = calendar.get(Calendar.MINUTE)
                widget.commonRepository.clock1.drawFace(
                    context,
                    Clock1Widget.faceBitmap,
                    screenSize
                )
            }

            // The clear must come before the copy below. Otherwise earlier seconds hands would
            // show through, since frameCanvas draws into this same bitmap.
            Clock1Widget.frameBitmap?.eraseColor(0)
            // faceBitmap.width / 2f gives the centre, for example 360f for a 720-pixel bitmap.
            // This matches the frame's centre because both bitmaps were created at the same size.
            Clock1Widget.faceBitmap?.let { bitmap ->
                widget.commonRepository.bitmapDrawer.draw(
                    Clock1Widget.frameCanvas,
                    Clock1Widget.faceBitmap,
                    bitmap.width / 2f,
                    bitmap.height / 2f
                )
            }

            // This step comes after the face copy, so the seconds are drawn on top and change on
            // every update.
            if (widget.commonRepository.settings.showSeconds) {
                Clock1Widget.frameCanvas?.let { canvas ->
                    widget.commonRepository.clock1.drawHands(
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
            // Wrapping each widget separately keeps one failing id from blocking updates to the
            // others.
            runCatching {
                val configIntent = Intent(context, WidgetConfig1Activity::class.java).apply {
                    action = "widget_setting_action"
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it)
                }
                // The request code is set to the widget id, which keeps the PendingIntents
                // distinct for each widget.
                val configPendingIntent = PendingIntent.getActivity(
                    context,
                    it,
                    configIntent,
                    WidgetUtils.getPendingIntentFlags()
                )

                val views = RemoteViews(context.packageName, R.layout.widget)
                views.setImageViewBitmap(
                    R.id.clock,
                    Clock1Widget.frameBitmap
                )
                views.setOnClickPendingIntent(R.id.clock, configPendingIntent)
                appWidgetManager.updateAppWidget(it, views)
            }
        }
    }
}
