/*
 * Collects stateless helpers for the clock widgets and screen saver: geometry for sizing a clock
 * face and placing points on it, conversion of hour labels to other digit scripts or Roman
 * numerals, and Android plumbing around the widget service and placed widgets. Sizing runs in
 * order: getMinScreenDimension feeds computeScaledOddSize, whose result feeds getClockCenterX and
 * getClockCenterY, while getPointX and getPointY place hands and marks around that center.
 * localizeDigits uses the same index numbering as getLocaleForIndex. The object keeps no state of
 * its own.
 */
package app.callbacks

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBindings


import com.google.android.material.button.MaterialButton
import com.prilavex.musicclock.R
import com.prilavex.musicclock.service.WidgetAndScreenSaverService
import com.prilavex.musicclock.ui.MainActivity
import com.prilavex.musicclock.widgets.Clock0Widget
import com.prilavex.musicclock.widgets.Clock10Widget
import com.prilavex.musicclock.widgets.Clock11Widget
import com.prilavex.musicclock.widgets.Clock1Widget
import com.prilavex.musicclock.widgets.Clock2DigitalWidget
import com.prilavex.musicclock.widgets.Clock3Widget
import com.prilavex.musicclock.widgets.Clock4Widget
import com.prilavex.musicclock.widgets.Clock5Widget
import com.prilavex.musicclock.widgets.Clock6Widget
import com.prilavex.musicclock.widgets.Clock7Widget
import com.prilavex.musicclock.widgets.Clock8MinimalWidget
import com.prilavex.musicclock.widgets.Clock9RomanWidget

import config.WatchSettings
import events.AppEvent
import org.greenrobot.eventbus.EventBus

import kotlin.math.cos
import kotlin.math.sin

object WidgetUtils {

    @JvmStatic
    fun getMinScreenDimension(context: Context): Int {
        with(context) {
        return resources.displayMetrics.widthPixels.coerceAtMost(
            resources.displayMetrics.heightPixels
        )
        }
    }

    @JvmStatic
    fun getPointX(radians: Float, length: Float, center: Float): Float {
        // Angles run clockwise from twelve o'clock: radians 0 gives x = center, and π/2 gives
        // center + length.
        return center + length * sin(radians)
    }

    @JvmStatic
    fun getPointY(radians: Float, length: Float, center: Float): Float {
        // Screen y grows downward, so the cosine is subtracted: radians 0 gives center - length,
        // the top of the face, and π gives center + length, the bottom.
        return center - length * cos(radians)
    }

    @JvmStatic
    fun computeScaledOddSize(minDim: Int, config: WatchSettings): Int {
        val effectivePadding = 2
        val availableWidth = (minDim - effectivePadding)
        // config.size is a percentage and the division is integer division: minDim 1080 with size
        // 50 gives 1078 * 50 / 100 = 539.
        val scaledSizePx = (availableWidth * config.size) / 100
        // Even sizes are reduced by one so the result is always odd
        return if (scaledSizePx and 1 == 0) scaledSizePx - 1 else scaledSizePx
    }

    @JvmStatic
    fun getClockCenterX(canvas: Canvas, scaledSize: Int, config: WatchSettings): Float {
        // The offset shifts the center across the free space outside the face. Width 1000, size
        // 600 and offset 50 give 500 + 400 * 50 / 200 = 600. Offset 100 gives 700, so the right
        // edge of the face sits at 1000. Offset -100 gives 300, so the left edge sits at 0.
        return (canvas.width / 2 + (canvas.width - scaledSize) * config.horizontalOffset / 200).toFloat()
    }

    @JvmStatic
    fun getClockCenterY(canvas: Canvas, scaledSize: Int, config: WatchSettings): Float {
        // Uses the same formula as getClockCenterX, applied to the canvas height and
        // verticalOffset.
        return (canvas.height / 2 + (canvas.height - scaledSize) * config.verticalOffset / 200).toFloat()
    }

    @JvmStatic
    fun getLocaleForIndex(index: Int): java.util.Locale {
        // Indexes 1 to 5 map to ISO language codes. Any other value, including 0 and negatives,
        // falls back to English.
        return when (index) {
            1 -> java.util.Locale("ar")
            2 -> java.util.Locale("bn")
            3 -> java.util.Locale("gu")
            4 -> java.util.Locale("hi")
            5 -> java.util.Locale("pa")
            else -> java.util.Locale("en")
        }
    }

    @JvmStatic
    fun localizeDigits(config: WatchSettings, input: String): String {
        // Languages 1 to 5 match the locales returned by getLocaleForIndex. Each ASCII digit is
        // swapped for that script's digit, so "12" becomes "١٢" for language 1. Any other value
        // returns the input unchanged.
        return when (config.clockLanguage) {
            1 -> input.replace("1".toRegex(), "١")
                .replace("2".toRegex(), "٢")
                .replace("3".toRegex(), "٣")
                .replace("4".toRegex(), "٤")
                .replace("5".toRegex(), "٥")
                .replace("6".toRegex(), "٦")
                .replace("7".toRegex(), "٧")
                .replace("8".toRegex(), "٨")
                .replace("9".toRegex(), "٩")
                .replace("0".toRegex(), "٠")
            2 -> input.replace("1".toRegex(), "১")
                .replace("2".toRegex(), "২")
                .replace("3".toRegex(), "৩")
                .replace("4".toRegex(), "৪")
                .replace("5".toRegex(), "৫")
                .replace("6".toRegex(), "৬")
                .replace("7".toRegex(), "৭")
                .replace("8".toRegex(), "৮")
                .replace("9".toRegex(), "৯")
                .replace("0".toRegex(), "০")
            3 -> input.replace("1".toRegex(), "૧")
                .replace("2".toRegex(), "૨")
                .replace("3".toRegex(), "૩")
                .replace("4".toRegex(), "૪")
                .replace("5".toRegex(), "૫")
                .replace("6".toRegex(), "૬")
                .replace("7".toRegex(), "૭")
                .replace("8".toRegex(), "૮")
                .replace("9".toRegex(), "૯")
                .replace("0".toRegex(), "૦")
            4 -> input.replace("1".toRegex(), "१")
                .replace("2".toRegex(), "२")
                .replace("3".toRegex(), "३")
                .replace("4".toRegex(), "४")
                .replace("5".toRegex(), "५")
                .replace("6".toRegex(), "६")
                .replace("7".toRegex(), "७")
                .replace("8".toRegex(), "८")
                .replace("9".toRegex(), "९")
                .replace("0".toRegex(), "०")
            5 -> input.replace("1".toRegex(), "੧")
                .replace("2".toRegex(), "੨")
                .replace("3".toRegex(), "੩")
                .replace("4".toRegex(), "੪")
                .replace("5".toRegex(), "੫")
                .replace("6".toRegex(), "੬")
                .replace("7".toRegex(), "੭")
                .replace("8".toRegex(), "੮")
                .replace("9".toRegex(), "੯")
                .replace("0".toRegex(), "੦")
            else -> input
        }
    }

    @JvmStatic
    fun toRomanNumerals(number: String): String {
        // Two-digit values are replaced before single digits
        return number
            .replace("10".toRegex(), "Ⅹ")
            .replace("11".toRegex(), "Ⅺ")
            .replace("12".toRegex(), "Ⅻ")
            .replace("1".toRegex(), "Ⅰ")
            .replace("2".toRegex(), "Ⅱ")
            .replace("3".toRegex(), "Ⅲ")
            .replace("4".toRegex(), "Ⅳ")
            .replace("5".toRegex(), "Ⅴ")
            .replace("6".toRegex(), "Ⅵ")
            .replace("7".toRegex(), "Ⅶ")
            .replace("8".toRegex(), "Ⅷ")
            .replace("9".toRegex(), "Ⅸ")
    }

    @JvmStatic
    fun getPendingIntentFlags(): Int {
        // From Android 12 on, every PendingIntent must state its mutability, so FLAG_MUTABLE is
        // added there. FLAG_UPDATE_CURRENT makes an existing matching intent take the new extras.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    @JvmStatic
    fun isWidgetServiceRunning(context: Context): Boolean {
        // Matches running services by fully qualified class name. The first match returns true,
        // and an empty list gives false.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (WidgetAndScreenSaverService::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun startWidgetService(context: FragmentActivity) {
        with(context) {
        // Any exception while starting the service is swallowed by runCatching, so callers never
        // see a failure.
        runCatching {
            if (!WidgetUtils.isWidgetServiceRunning(this)) {
                val intent = android.content.Intent(
                    this,
                    WidgetAndScreenSaverService::class.java
                )
                // On Android O and later, a service started this way must call startForeground
                // soon after, or the system stops it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(intent)
                } else {
                    startService(intent)
                }
            } else {
                // If the service is already running, nothing new is started. The event is posted
                // on the default EventBus instead, so the running service can react.
                EventBus.getDefault().post(AppEvent.ServiceActionEvent)
            }
        }
        }
    }

    @JvmStatic
    fun hasAnyWidgetPlaced(context: Context): Boolean {
        with(context) {
        // Checks the twelve widget providers one by one and returns at the first one that has at
        // least one placed instance. A new widget class must be added here, or its widgets will
        // not be counted.
        val appWidgetManager = android.appwidget.AppWidgetManager.getInstance(this)
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock0Widget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock1Widget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock3Widget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock4Widget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock5Widget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock6Widget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock7Widget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock10Widget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock11Widget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock8MinimalWidget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock9RomanWidget::class.java)).isNotEmpty()) return true
        if (appWidgetManager.getAppWidgetIds(android.content.ComponentName(this, Clock2DigitalWidget::class.java)).isNotEmpty()) return true
        return false
        }
    }

    @JvmStatic
    fun showPurchaseDialog(activity: MainActivity, isRestore: Boolean) {
        // Follows the pattern of generated view-binding code. Any failure, including the
        // NullPointerException thrown below, is swallowed by runCatching, so the dialog is simply
        // not shown.
        runCatching {
            val builder = AlertDialog.Builder(activity)
            val view = activity.layoutInflater.inflate(R.layout.dialog_purchase, null)
            // Id reported when a required child view is missing
            var missingId = R.id.btnOk
            // Each lookup first updates missingId, so if a view is null, the ID reported is the
            // one that was not found.
            val btnOk = ViewBindings.findChildViewById<View>(view, R.id.btnOk) as MaterialButton?
            if (btnOk != null) {
                missingId = R.id.tvPurchaseMessage
                val tvPurchaseMessage =
                    ViewBindings.findChildViewById<View>(view, R.id.tvPurchaseMessage) as AppCompatTextView?
                if (tvPurchaseMessage != null) {
                    builder.setView(view as ConstraintLayout)

                    val alertDialog = builder.create()

                    val window = alertDialog.window
                    // Must be requested before the dialog is shown, because window features cannot
                    // change after the content is set up.
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                    val layoutParams = WindowManager.LayoutParams()
                    if (window != null) {
                        // Copies the current attributes first, so only width and height change and
                        // the rest of the window's settings are kept.
                        layoutParams.copyFrom(window.attributes)
                    }
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                    if (window != null) {
                        window.attributes = layoutParams
                        // A transparent window background lets the inflated layout's own
                        // background and shape show through.
                        window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
                    }

                    // The dialog cannot be dismissed by back or outside taps. The OK button, which
                    // finishes the activity, is the only way out.
                    alertDialog.setCancelable(false)
                    val messageRes =
                        if (isRestore) R.string.msg_restore_pro_success else R.string.msg_pro_success
                    tvPurchaseMessage.text = activity.getString(messageRes)

                    btnOk.setOnClickListener {
                        activity.finish()
                    }
                    alertDialog.show()
                    // Leaves runCatching after showing the dialog, so the throw below is reached
                    // only when a required view is missing.
                    return@runCatching
                }
            }
            // Turns the missing ID into its resource name, so the message names the view instead
            // of giving a raw number.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
    }
}
