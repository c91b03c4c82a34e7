package com.prilavex.musicclock.receiver

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.appcompat.widget.c0_2
import com.prilavex.musicclock.service.WidgetAndScreenSaverService
import receivers.BootCompleteBaseReceiver
import settings.WatchSettings
import app.callbacks.WidgetUtils

class BootCompleteReceiver : BootCompleteBaseReceiver() {
    /**
     * Must be set before onReceive runs, or reading it throws.
     */
    lateinit var nConfig: WatchSettings

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        // A null context counts as no widget placed.
        val hasAnyWidgetAdded = context?.let {
            WidgetUtils.hasAnyWidgetPlaced(it)
        } ?: false
        // The service starts only if a widget, the overlay or the screen saver needs it.
        if (hasAnyWidgetAdded || nConfig.overlayEnabled || nConfig.screenSaverEnabled) {
            val serviceIntent = Intent(context, WidgetAndScreenSaverService::class.java)
            // Android O and later use a separate start path instead of a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.let { c0_2.l(it, serviceIntent) }
            } else {
                context?.startService(serviceIntent)
            }
        }
    }
}
