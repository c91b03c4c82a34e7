/*
 * Runs as a foreground service. In onCreate it injects its repository, posts its notification,
 * listens for screen-off broadcasts and EventBus events, and starts a one-second tick on the main
 * thread. Each tick asks every listed widget provider that has placed instances to redraw, then
 * lets the speak manager decide whether to announce the time. A screen-off broadcast opens the
 * screen saver through a full-screen notification when the setting is on. onDestroy removes the
 * tick, the receiver and the EventBus registration that onCreate set up.
 */
package com.prilavex.musicclock.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.callbacks.WidgetUtils
import app.di.ServiceInjectorBase
import com.prilavex.musicclock.R
import com.prilavex.musicclock.ui.ScreenSaverActivity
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
import dagger.hilt.android.internal.managers.ServiceComponentManager
import events.AppEvent
import events.ScreenEvents
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import repository.CommonRepository

/**
 * The foreground service behind the widgets, the screen saver and the periodic time announcements:
 * once a second it sends the widget update to every placed widget and lets SpeakManager announce the
 * time when due; when the screen goes off with the screen saver on, it shows ScreenSaverActivity.
 */
class WidgetAndScreenSaverService : Service() {
    /**
     * Set by the injection at the start of onCreate. The tick and the screen-off receiver both
     * read it, so injection must come before either is started.
     */
    lateinit var commonRepository: CommonRepository

    /**
     * Bound to the main looper, so each tick runs on the main thread. The screen-off receiver,
     * registered without a handler, runs there too, so the two never run at the same time.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reschedules itself after its work, so ticks are 1000 ms apart plus the time the work takes.
     * The loop goes on until removeCallbacks in onDestroy.
     */
    private val tick = object : Runnable {
        override fun run() {
            updateWidgets()
            commonRepository.speakManager.announceTimeIfDue()
            // Here this is the Runnable object, not the service.
            handler.postDelayed(this, 1000)
        }
    }

    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The setting is read on each broadcast, so turning the screen saver on or off takes
            // effect without registering the receiver again.
            if (commonRepository.settings.screenSaverEnabled) showScreenSaver()
        }
    }

    override fun onCreate() {
        (ServiceComponentManager(this).generatedComponent() as ServiceInjectorBase)
            .injectWidgetAndScreenSaverService(this)
        super.onCreate()
        startForeground(NOTIFICATION_ID, notification(getString(R.string.service_notification_text)).build())
        // ACTION_SCREEN_OFF is delivered only to receivers registered at runtime, not to ones
        // declared in the manifest.
        registerReceiver(screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
        EventBus.getDefault().register(this)
        // Uses post, not postDelayed, so the first widget update happens right after creation
        // rather than a second later.
        handler.post(tick)
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, possibly with a
     * null intent; the intent is never read here.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        unregisterReceiver(screenOffReceiver)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** Posted by WidgetUtils.startWidgetService when the service already runs: the settings may have changed. */
    @Subscribe
    fun onServiceAction(event: AppEvent.ServiceActionEvent) {
        // Only a disabled screen saver leads to a ScreenEvents.Event; with it enabled, nothing is
        // posted.
        if (!commonRepository.settings.screenSaverEnabled) EventBus.getDefault().post(ScreenEvents.Event)
    }

    private fun updateWidgets() {
        val manager = AppWidgetManager.getInstance(this)
        for (widget in WIDGETS) {
            // An empty array means no instance of this provider is placed, and then no broadcast
            // is sent.
            val ids = manager.getAppWidgetIds(ComponentName(this, widget))
            if (ids.isNotEmpty()) {
                // setClass makes the broadcast explicit, so only this provider receives it, with
                // all its ids in EXTRA_APPWIDGET_IDS. With all twelve kinds placed, that is twelve
                // broadcasts each second.
                sendBroadcast(
                    Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(this, widget)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                )
            }
        }
    }

    private fun showScreenSaver() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service, not
        // from an activity. The fixed request code 0 and the fixed SCREEN_SAVER_NOTIFICATION_ID
        // make each screen-off replace the previous screen-saver notification instead of adding
        // another.
        val intent = Intent(this, ScreenSaverActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A full-screen notification is how a service may open an activity while the screen is off;
        // ScreenSaverActivity cancels it when it ends.
        val screenSaver = notification(getString(R.string.screen_saver_notification_text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(PendingIntent.getActivity(this, 0, intent, WidgetUtils.getPendingIntentFlags()), true)
            .build()
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(SCREEN_SAVER_NOTIFICATION_ID, screenSaver)
    }

    private fun notification(text: String): NotificationCompat.Builder {
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so both notifications share this one high-importance channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        // Returned unbuilt so showScreenSaver can add priority, category and the full-screen
        // intent before build().
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
    }

    companion object {
        private const val CHANNEL_ID = "music_clock_service"
        /**
         * The foreground notification (1) and the screen-saver notification (1000) have different
         * ids, so posting one never replaces the other. The latter is public so
         * ScreenSaverActivity can cancel it by id.
         */
        private const val NOTIFICATION_ID = 1
        const val SCREEN_SAVER_NOTIFICATION_ID = 1000

        /**
         * Only the providers listed here get the per-second update broadcast.
         */
        private val WIDGETS = listOf(
            Clock0Widget::class.java, Clock1Widget::class.java, Clock2DigitalWidget::class.java,
            Clock3Widget::class.java, Clock4Widget::class.java, Clock5Widget::class.java,
            Clock6Widget::class.java, Clock7Widget::class.java, Clock8MinimalWidget::class.java,
            Clock9RomanWidget::class.java, Clock10Widget::class.java, Clock11Widget::class.java
        )
    }
}
