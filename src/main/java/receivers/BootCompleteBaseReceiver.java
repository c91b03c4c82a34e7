/*
 * Injects the boot receiver's dependencies from the app component the first time a broadcast
 * reaches this instance, using double-checked locking.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilavex.musicclock.receiver.BootCompleteReceiver;

import app.di.AppComponentImplBase;
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

/**
 * Parent of BootCompleteReceiver: injects it from the application component on its first broadcast.
 */
public abstract class BootCompleteBaseReceiver extends BroadcastReceiver {
    /**
     * Volatile, so a thread that sees true also sees the injected fields; the check outside the
     * lock skips locking after the first run.
     */
    public volatile boolean injected = false;
    public final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!injected) {
            synchronized (lock) {
                if (!injected) {
                    ((AppComponentImplBase) BroadcastReceiverComponentManager.generatedComponent(context))
                            .injectBootCompleteReceiver((BootCompleteReceiver) this);
                    injected = true;
                }
            }
        }
    }
}
