/*
 * Injects dependencies into the Clock7Widget receiver once, on its first broadcast, using a
 * volatile flag that is checked before and again inside a lock.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;

import com.prilavex.musicclock.widgets.Clock7Widget;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import receiver.WidgetReceiver;

public abstract class Clock7WidgetBase extends WidgetReceiver {
    public volatile boolean injected = false;
    public final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dependencies are injected once, on the first broadcast.
        if (!injected) {
            synchronized (lock) {
                // The second check stops a thread that waited on the lock from injecting again,
                // and a throwing inject leaves the flag false.
                if (!injected) {
                    Clock7WidgetInjector injector = (Clock7WidgetInjector) BroadcastReceiverComponentManager.generatedComponent(context);
                    injector.inject((Clock7Widget) this);
                    injected = true;
                }
            }
        }
    }
}
