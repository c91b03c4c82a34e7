/*
 * Renders a digital clock image and updates every widget of one provider with it. Like the analog
 * variants, it keeps faceBitmap, frameBitmap, frameCanvas and lastMinute as static fields on
 * Clock2DigitalWidget. Unlike them, it has no seconds layer, and both drawFace and the copy into
 * frameBitmap happen only when the minute changes. Each widget id receives the resulting frame and
 * a tap that opens WidgetConfig2DigitalActivity.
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
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig2DigitalActivity
import com.prilavex.musicclock.widgets.Clock2DigitalWidget
import java.util.Calendar
import app.callbacks.WidgetUtils

class Clock2DigitalWidgetUpdate(
    private val widget: Clock2DigitalWidget,
    private val context: Context,
    private val appWidgetManager: AppWidgetManager,
    private val componentName: ComponentName
) {
    fun update() {
        // Drawing failures are swallowed, leaving frameBitmap as it was for the update below.
        runCatching {
            val screenSize = WidgetUtils.getMinScreenDimension(context)
            // On the first call, both square bitmaps and the canvas are created with that call's
            // screenSize. Later calls reuse them.
            if (Clock2DigitalWidget.faceBitmap == null) {
                Clock2DigitalWidget.faceBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)
                Clock2DigitalWidget.frameBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)
                Clock2DigitalWidget.frameCanvas = Canvas(Clock2DigitalWidget.frameBitmap!!)
            }

            // the whole widget image is only redrawn when the minute changes
            val calendar = Calendar.getInstance()
            // Without a seconds layer, frameBitmap is only rebuilt here; other updates resend the
            // unchanged image. The same minute in a new hour skips the rebuild.
            if (calendar.get(Calendar.MINUTE) != Clock2DigitalWidget.lastMinute) {
                Clock2DigitalWidget.lastMinute = calendar.get(Calendar.MINUTE)
                widget.commonRepository.clock2.drawFace(
                    context,
                    Clock2DigitalWidget.faceBitmap,
                    screenSize
                )
                // The order here is to draw the new face, then clear the frame, then copy the face
                // into it. Clearing first is what keeps the previous minute's image out of the
                // copy.
                Clock2DigitalWidget.frameBitmap?.eraseColor(0)
                Clock2DigitalWidget.faceBitmap?.let { bitmap ->
                    widget.commonRepository.bitmapDrawer.draw(
                        Clock2DigitalWidget.frameCanvas,
                        Clock2DigitalWidget.faceBitmap,
                        bitmap.width / 2f,
                        bitmap.height / 2f
                    )
                }
            }
        }
        appWidgetManager.getAppWidgetIds(
            componentName
        ).forEach {
            // A failure for one widget id is contained here, so the remaining ids still get
            // updated.
            runCatching {
                val configIntent = Intent(context, WidgetConfig2DigitalActivity::class.java).apply {
                    action = "widget_setting_action"
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it)
                }
                // The widget id is used as the request code, so each widget's tap opens the
                // configuration screen for its own id.
                val configPendingIntent = PendingIntent.getActivity(
                    context,
                    it,
                    configIntent,
                    WidgetUtils.getPendingIntentFlags()
                )

                // All widgets share one frameBitmap. Between minute changes, they are re-sent the
                // same image.
                val views = RemoteViews(context.packageName, R.layout.widget)
                views.setImageViewBitmap(
                    R.id.clock,
                    Clock2DigitalWidget.frameBitmap
                )
                views.setOnClickPendingIntent(R.id.clock, configPendingIntent)
                appWidgetManager.updateAppWidget(it, views)
            }
        }
    }
}
