/*
 * Robolectric tests that place clock widgets through the shadow widget manager, push updates to
 * them by broadcast or through the widget service, and check that each widget shows a drawn bitmap
 * and that a tap starts its settings activity with the widget's id. Each test places widgets,
 * advances the main looper one second so the providers' throttle lets the next update through,
 * then broadcasts and idles again. The clock bitmap is drawn off the main thread, so tests poll
 * for it with shownBitmap. Other tests check that a screen-off broadcast posts the full-screen
 * screen-saver notification only while that preference is on. They also check that a boot
 * broadcast starts the service only when a preference or a placed widget calls for it.
 */
package com.prilavex.musicclock

import android.app.Application
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import app.di.AppComponent
import com.prilavex.musicclock.service.WidgetAndScreenSaverService
import com.prilavex.musicclock.ui.ScreenSaverActivity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig0Activity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig10Activity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig11Activity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig1Activity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig2DigitalActivity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig3Activity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig4Activity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig5Activity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig6Activity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig7Activity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig8MinimalActivity
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig9RomanActivity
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsTest {
    /**
     * The cast to AppMusicClock below only works when Robolectric runs the app's own Application
     * class.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Reaches the repository through the app's generated dependency component, so preference
     * changes made here go to the app's own repository instance.
     */
    private val repository = ((app as AppMusicClock).generatedComponent() as AppComponent.AppComponentImpl).commonRepositoryProvider.get()
    /**
     * Shadow of the widget manager, used to create widgets and to get each one's inflated root
     * view.
     */
    private val widgetManager = shadowOf(AppWidgetManager.getInstance(app))

    /** Each provider and the settings screen a tap on its widget opens. */
    private val widgets = listOf(
        Clock0Widget::class.java to WidgetConfig0Activity::class.java, Clock1Widget::class.java to WidgetConfig1Activity::class.java,
        Clock2DigitalWidget::class.java to WidgetConfig2DigitalActivity::class.java, Clock3Widget::class.java to WidgetConfig3Activity::class.java,
        Clock4Widget::class.java to WidgetConfig4Activity::class.java, Clock5Widget::class.java to WidgetConfig5Activity::class.java,
        Clock6Widget::class.java to WidgetConfig6Activity::class.java, Clock7Widget::class.java to WidgetConfig7Activity::class.java,
        Clock8MinimalWidget::class.java to WidgetConfig8MinimalActivity::class.java, Clock9RomanWidget::class.java to WidgetConfig9RomanActivity::class.java,
        Clock10Widget::class.java to WidgetConfig10Activity::class.java, Clock11Widget::class.java to WidgetConfig11Activity::class.java
    )

    @Before
    fun clearUpdateThrottles() {
        // The providers' one-second throttle keeps its last time in statics, which outlive Robolectric's
        // per-test clock; clear them. (Robolectric's clock starts at 0.1 s, so an update counts from 1 s on.)
        widgets.forEach { ReflectionHelpers.setStaticField(it.first, "lastUpdateTime", 0L) }
    }

    /**
     * Runs the main-looper tasks due within the given seconds and moves Robolectric's clock that
     * far; with 0 it runs only what is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The shadow calls the provider's onUpdate at creation, at a clock of 0.1 s, which is inside
     * the throttle, so callers idle one second and update again.
     */
    private fun place(provider: Class<out AppWidgetProvider>) = widgetManager.createWidget(provider, R.layout.widget)

    /**
     * The clock bitmap the widget shows, waiting (at most 5 s) for the update that runs on Dispatchers.Default
     * to have set both the bitmap and the tap.
     */
    private fun shownBitmap(id: Int) = (widgetManager.getViewFor(id) as ImageView).let { view ->
        val deadline = System.currentTimeMillis() + 5000
        // Sleeps 20 ms at a time until both are set or 5 s pass; after the deadline it returns
        // whatever is there, null when no BitmapDrawable was set.
        while ((view.drawable == null || !view.hasOnClickListeners()) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        (view.drawable as? BitmapDrawable)?.bitmap
    }

    @Test
    fun updateOfAPlacedWidgetShowsItsClockAndATapOpensItsSettings() {
        // Ids in the same order as widgets, so ids[i] belongs to widgets[i].
        val ids = widgets.map { place(it.first) }
        // Moves the clock from 0.1 s to 1.1 s, past the one-second throttle, so the broadcasts
        // below are not dropped.
        idle(1)
        // The explicit component sends each update to one provider, carrying only that provider's
        // widget id.
        widgets.forEachIndexed { i, (provider, _) ->
            app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(ids[i])))
        }
        // Delivers the queued broadcasts; the drawing they start finishes on another thread, which
        // shownBitmap waits for.
        idle()
        widgets.forEachIndexed { i, (provider, settingsScreen) ->
            val clock = shownBitmap(ids[i])
            // One int per pixel, width × height of them (40,000 for a 200 × 200 bitmap); null when
            // no bitmap was shown.
            val pixels = clock?.let { IntArray(it.width * it.height).also { p -> it.getPixels(p, 0, it.width, 0, 0, it.width, it.height) } }
            // More than one distinct colour means something was drawn; a bitmap of a single fill
            // colour fails.
            assertTrue("${provider.simpleName} shows a clock", pixels != null && pixels.distinct().size > 1)

            widgetManager.getViewFor(ids[i]).performClick()
            // nextStartedActivity removes the intent it returns, so each check sees only the start
            // its own tap caused.
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(settingsScreen.name, opened?.component?.className)
            // The default -1 turns a missing extra into a mismatch instead of an exception.
            assertEquals(ids[i], opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        }
    }

    @Test
    fun twoPlacedWidgetsOfOneKindEachOpenTheirOwnSettings() {
        // Clock0Widget, the first pair's provider.
        val provider = widgets.first().first
        val ids = IntArray(2) { place(provider) }
        idle(1)
        // One broadcast carries both ids.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(app, provider))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        idle()
        // Waits for both widgets before any tap, so no click lands before its listener is set.
        ids.forEach { shownBitmap(it) }
        ids.forEach { id ->
            widgetManager.getViewFor(id).performClick()
            // A tap on either widget must report that widget's id, not the other's.
            assertEquals(id, shadowOf(app).nextStartedActivity.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        }
    }

    @Test
    fun serviceUpdatesPlacedWidgetsAndShowsTheScreenSaverOnScreenOffOnlyWhenItIsOn() {
        val id = place(Clock5Widget::class.java)
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(WidgetAndScreenSaverService::class.java).create().startCommand(0, 1)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        // One second of looper time lets the service's tick run past the throttle.
        idle(1)
        assertNotNull("the service's tick updates the placed widget", shownBitmap(id))

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // With the screen saver off, screen-off must post no screen-saver notification.
        repository.preferences.setScreenSaverEnabled(false)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertNull(notifications.getNotification(WidgetAndScreenSaverService.SCREEN_SAVER_NOTIFICATION_ID))

        repository.preferences.setScreenSaverEnabled(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        val screenSaver = notifications.getNotification(WidgetAndScreenSaverService.SCREEN_SAVER_NOTIFICATION_ID)
        // The shadow of the full-screen PendingIntent exposes the intent it wraps, which must
        // target ScreenSaverActivity.
        assertEquals(ScreenSaverActivity::class.java.name, shadowOf(screenSaver.fullScreenIntent).savedIntent.component?.className)
        service.destroy()
    }

    @Test
    fun bootStartsTheServiceOnlyWhenAWidgetOrTheScreenSaverOrPeriodicSpeakingNeedsIt() {
        // Broadcasts boot, runs what it queued, and reports whether the next started service is
        // the widget service; the intent is consumed, so each call sees only its own start.
        fun bootStartsService(): Boolean {
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            idle()
            return shadowOf(app).nextStartedService?.component?.className == WidgetAndScreenSaverService::class.java.name
        }
        // No widget placed and neither preference set yet, so boot must leave the service off.
        assertFalse(bootStartsService())

        repository.preferences.setSpeakTimePeriodically(true)
        assertTrue("periodic speaking", bootStartsService())
        // Reset so that the next case tests the screen saver alone.
        repository.preferences.setSpeakTimePeriodically(false)

        repository.preferences.setScreenSaverEnabled(true)
        assertTrue("screen saver", bootStartsService())
        repository.preferences.setScreenSaverEnabled(false)

        // With both preferences off again, the placed widget is the only remaining reason to
        // start.
        place(Clock2DigitalWidget::class.java)
        assertTrue("a placed widget", bootStartsService())
    }
}
