/*
 * Renders one frame of the minimal clock widget and sends it to every placed instance of the
 * widget's provider. update() draws into a face bitmap, a frame bitmap and a canvas kept as shared
 * fields on Clock8MinimalWidget. It repaints the face only on a new minute, then composes the face
 * and an optional seconds layer into the frame. It then gives each widget id a RemoteViews that
 * shows that frame and opens the configuration activity on tap. Drawing and each widget's update
 * have separate try blocks, so one failure does not stop the rest.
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
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig8MinimalActivity
import com.prilavex.musicclock.widgets.Clock8MinimalWidget
import java.util.Calendar

class Clock8MinimalUpdate(
    private val widget: Clock8MinimalWidget,
    private val context: Context,
    private val manager: AppWidgetManager,
    private val componentName: ComponentName,
) {
    fun update() {
        try {
            val screenSize = WidgetUtils.getMinScreenDimension(context)
            // Only faceBitmap is checked, so frameBitmap and frameCanvas are created together with
            // it on the first call. All three are square at the smaller screen dimension and are
            // reused at that size afterwards.
            if (Clock8MinimalWidget.faceBitmap == null) {
                Clock8MinimalWidget.faceBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)
                Clock8MinimalWidget.frameBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)
                Clock8MinimalWidget.frameCanvas = Canvas(Clock8MinimalWidget.frameBitmap!!)
            }

            // The face is only redrawn when the minute changes.
            val calendar = Calendar.getInstance()
            // lastMinute holds the last minute that was drawn, so the face bitmap is only
            // repainted once per minute change.
            if (calendar.get(Calendar.MINUTE) != Clock8MinimalWidget.lastMinute) {
                Clock8MinimalWidget.lastMinute = calendar.get(Calendar.MINUTE)
                widget.commonRepository.clock8.drawInfoFace(context, Clock8MinimalWidget.faceBitmap, screenSize)
            }

            // Clearing to transparent (0) before each composition keeps the previous seconds layer
            // from remaining in the frame.
            Clock8MinimalWidget.frameBitmap?.eraseColor(0)

            Clock8MinimalWidget.faceBitmap?.let {
                // The centre is passed as half the bitmap size; for a 1080-pixel bitmap that is
                // (540f, 540f).
                widget.commonRepository.bitmapDrawer.draw(
                    Clock8MinimalWidget.frameCanvas,
                    Clock8MinimalWidget.faceBitmap,
                    it.width / 2.0f,
                    it.height / 2.0f
                )
            }

            if (widget.commonRepository.settings.showSeconds) {
                Clock8MinimalWidget.frameCanvas?.let {
                    widget.commonRepository.clock8.drawMinuteArcAndSeconds(it, screenSize, it.width / 2.0f, it.height / 2.0f)
                }
            }
        } catch (e: Throwable) {
            // Drawing failures are ignored.
        }
        // This loop runs even when drawing threw, so widgets then receive whatever frameBitmap
        // currently holds, which may be null if allocation failed.
        for (widgetId in manager.getAppWidgetIds(componentName)) {
            try {
                val intent = Intent(context, WidgetConfig8MinimalActivity::class.java)
                intent.setAction("widget_setting_action")
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                // The widget id is used as the request code so that each widget gets its own
                // PendingIntent, because extras alone do not make Intents distinct when
                // PendingIntents are matched.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    widgetId,
                    intent,
                    WidgetUtils.getPendingIntentFlags()
                )

                // Attach an on-click listener to the widget's ImageView
                val views = RemoteViews(
                    context.packageName,
                    R.layout.widget
                ).apply {
                    // Every widget id receives the same shared frame bitmap.
                    setImageViewBitmap(R.id.clock, Clock8MinimalWidget.frameBitmap)
                    setOnClickPendingIntent(R.id.clock, pendingIntent)
                }

                // Tell the widget manager
                manager.updateAppWidget(widgetId, views)
            } catch (e: Throwable) {
                // A failing widget is skipped.
            }
        }
    }
}
