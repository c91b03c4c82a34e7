package receiver

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.reflect.KMutableProperty0

/**
 * Parent of the home-screen widget providers (through app/widget/ClockNWidgetBase).
 */
abstract class WidgetReceiver : AppWidgetProvider() {
    /**
     * An instance field, not a companion one: a deletion cancels only a job launched by this same
     * receiver object.
     */
    private var updateJob: Job? = null
    /**
     * Lazy, so a receiver that only sees deletions never builds a scope. Dispatchers.Default keeps
     * the redraw off the main thread that onReceive runs on.
     */
    private val widgetScope by lazy { CoroutineScope(Dispatchers.Default) }

    /**
     * The onReceive body of every clock widget provider. [lastUpdateTime] is the provider class's
     * companion field, so the one-second throttle applies across every instance of that class;
     * [update] redraws the placed widgets of the class.
     */
    protected fun receiveThrottled(
        context: Context?, intent: Intent?, lastUpdateTime: KMutableProperty0<Long>,
        update: (Context, AppWidgetManager, ComponentName, IntArray) -> Unit
    ) {
        // Handle at most one broadcast per second; a deletion is never dropped
        if (intent?.action != AppWidgetManager.ACTION_APPWIDGET_DELETED &&
            SystemClock.elapsedRealtime() - lastUpdateTime.get() < 1000
        ) return
        // Stamped even when the action matches neither branch, so an unrelated broadcast also
        // blocks the next second. elapsedRealtime is monotonic, so wall-clock changes cannot skip
        // the check.
        lastUpdateTime.set(SystemClock.elapsedRealtime())

        when (intent?.action) {
            AppWidgetManager.ACTION_APPWIDGET_DELETED -> {
                // Drops the registration the update branch made, so the bus stops delivering to
                // this object.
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
                    if (!isRegistered(this@WidgetReceiver)) {
                        register(this@WidgetReceiver)
                    }
                }

                // javaClass is the concrete provider subclass, so only widgets of that class are
                // looked up and redrawn.
                val thisWidget = ComponentName(context, javaClass)
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
                // When no widget of this class is placed, no job is launched and updateJob keeps
                // its previous value.
                if (allWidgetIds.isNotEmpty()) {
                    // onReceive returns before update finishes. The job is kept so that a later
                    // deletion can cancel it.
                    updateJob = widgetScope.launch { update(context, appWidgetManager, thisWidget, allWidgetIds) }
                }
            }
        }
    }
}
