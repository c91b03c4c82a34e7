/*
 * Handles a broadcast by first running the base receiver's handling. It then starts
 * WidgetAndScreenSaverService when a widget is placed, periodic time speaking is on or the screen
 * saver is enabled. A null context counts as no widget and starts nothing.
 */
package com.prilavex.musicclock.receiver

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.prilavex.musicclock.service.WidgetAndScreenSaverService
import receivers.BootCompleteBaseReceiver
import config.WatchSettings
import app.callbacks.WidgetUtils

class BootCompleteReceiver : BootCompleteBaseReceiver() {
    lateinit var watchSettings: WatchSettings

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        val hasAnyWidgetAdded = context?.let {
            WidgetUtils.hasAnyWidgetPlaced(it)
        } ?: false
        // The service starts only if a widget, the periodic announcements or the screen saver need it.
        if (hasAnyWidgetAdded || watchSettings.isSpeakTimePeriodically || watchSettings.screenSaverEnabled) {
            val serviceIntent = Intent(context, WidgetAndScreenSaverService::class.java)
            // From Android 8.0 (API 26) a background app must use startForegroundService, after
            // which the service has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.let { ContextCompat.startForegroundService(it, serviceIntent) }
            } else {
                context?.startService(serviceIntent)
            }
        }
    }
}
