/*
 * Receives this clock widget's broadcasts. The base class handles each one first; then
 * receiveThrottled gets the companion's lastUpdateTime and a callback that builds a
 * Clock4UpdateJob from the context, the manager and the third argument, and invokes it through
 * run().
 */
package com.prilavex.musicclock.widgets

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import repository.CommonRepository
import events.AppEvent
import org.greenrobot.eventbus.Subscribe
import app.widget.Clock4UpdateJob
import app.widget.Clock4WidgetBase

class Clock4Widget : Clock4WidgetBase() {
    lateinit var commonRepository: CommonRepository

    companion object {
        @JvmField
        var faceBitmap: Bitmap? = null
        @JvmField
        var frameBitmap: Bitmap? = null
        @JvmField
        var frameCanvas: Canvas? = null
        @JvmField
        var lastMinute = -1
        /**
         * A companion field, therefore static: one value shared by all receiver objects of this
         * class, kept between broadcasts.
         */
        @JvmField
        var lastUpdateTime: Long = 0
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        receiveThrottled(context, intent, Companion::lastUpdateTime) { widgetContext, appWidgetManager, thisWidget, _ ->
            Clock4UpdateJob(this, widgetContext, appWidgetManager, thisWidget).run()
        }
    }

    @Subscribe
    fun updateSetting(changeEvent: AppEvent.SettingUpdate) {
        // Puts lastMinute back to its initial -1, which no minute from 0 to 59 matches.
        lastMinute = -1
    }
}
