package com.prilavex.musicclock.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import repository.CommonRepository
import events.AppEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.widget.Clock1WidgetUpdate
import app.widget.Clock1WidgetBase

/**
 * Each clock class has its own companion, so its bitmaps, canvas, version and throttle time are
 * not shared with the other clock widgets.
 */
class Clock1Widget : Clock1WidgetBase() {
    lateinit var commonRepository: CommonRepository
    @JvmField
    var updateJob: Job? = null
    @JvmField
    val widgetScope = CoroutineScope(Dispatchers.Default)

    companion object {
        @JvmField
        var frontBitmap: Bitmap? = null
        @JvmField
        var backBitmap: Bitmap? = null
        @JvmField
        var bitmapCanvas: Canvas? = null
        // Starts at -1, the same value updateSetting writes back on a settings change.
        @JvmField
        var settingsVersion = -1
        // Kept in the companion, so the one-second throttle applies across every instance of this
        // class, not per receiver object.
        @JvmField
        var lastUpdateTime: Long = 0
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        // Handle at most one broadcast per second; a deletion is never dropped
        if (intent?.action != AppWidgetManager.ACTION_APPWIDGET_DELETED &&
            SystemClock.elapsedRealtime() - lastUpdateTime < 1000
        ) return
        // Stamped even when the action matches neither branch, so an unrelated broadcast also
        // blocks the next second. elapsedRealtime is monotonic, so wall-clock changes cannot skip
        // the check.
        lastUpdateTime = SystemClock.elapsedRealtime()

        when (intent?.action) {
            AppWidgetManager.ACTION_APPWIDGET_DELETED -> {
                EventBus.getDefault().unregister(this)
                // Acts only on the job stored by the latest update; nothing happens if no update
                // has run in this instance.
                updateJob?.cancel()
            }

            AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                // Only the update branch needs a context; with a null context it does nothing, yet
                // the throttle time is already stamped.
                context ?: return

                EventBus.getDefault().apply {
                    // register runs only when isRegistered reports false, so repeated updates do not repeat it.
                    if (!isRegistered(this@Clock1Widget)) {
                        register(this@Clock1Widget)
                    }
                }

                val thisWidget = ComponentName(context, Clock1Widget::class.java)
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
                // When no widget of this class is placed, no job is launched and updateJob keeps
                // its previous value.
                if (allWidgetIds.isNotEmpty()) {
                    updateJob = widgetScope.launch {
                        Clock1WidgetUpdate(this@Clock1Widget, context, appWidgetManager, thisWidget).update()
                    }
                }
            }
        }
    }

    @Subscribe
    fun updateSetting(changeEvent: AppEvent.SettingUpdate) {
        settingsVersion = -1
    }
}
